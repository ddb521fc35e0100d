/*
 * Base for one channel's login page, shared by its subclasses. It holds the activity, channel,
 * request data and the ResultHandler, and routes every failure the same way: a ThirdPartyError
 * becomes a LoginError through wrapError, which is dispatched with the request type to the
 * callback under the request's id, and that dispatch also finishes the activity. Subclasses supply
 * launch and onBackPressed and may override the lifecycle hooks, which do nothing here.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.api.ErrorCodes;
import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.base.LoginError;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.thirdapi.ThirdPartyError;
import com.netease.mpay.oversea.widget.LoadingWidget;

/**
 * A login page for one channel. Its errors go through the dispatcher to the game's callback.
 */
public abstract class LoginPage {

    protected final Activity activity;
    protected final ChannelType channelType;
    protected final TransmissionData.LoginData loginData;
    protected final ResultHandler dispatcher;

    protected LoginPage(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData, ResultHandler dispatcher) {
        this.activity = activity;
        this.channelType = channelType;
        this.loginData = loginData;
        this.dispatcher = dispatcher;
    }

    /**
     * Shows the page; false when it can't be shown.
     */
    public abstract boolean launch();

    public abstract void onBackPressed();

    /**
     * A request with no type is reported as LOGIN.
     */
    protected RequestType getRequestType() {
        return loginData.requestType == null ? RequestType.LOGIN : loginData.requestType;
    }

    public void onError(int code, LoginError error) {
        dispatcher.dispatch(new ResultHandler.Result(getRequestType(), error), loginData.getCallbackId());
    }

    public void onError(ThirdPartyError error) {
        onError(error.code, wrapError(activity, error));
    }

    /**
     * Cancel maps to LOGIN_CANCEL with a fixed message; every other type maps to LOGIN_FAILED with
     * the code in the message, e.g. 0 for an error built without one.
     */
    static LoginError wrapError(Context context, ThirdPartyError error) {
        if (error.type == ThirdPartyError.Type.LOGIN_CANCEL) {
            return new LoginError(ErrorCodes.LOGIN_CANCEL, context.getString(R.string.netease_mpay_oversea__login_cancel));
        }
        return new LoginError(ErrorCodes.LOGIN_FAILED, context.getString(R.string.netease_mpay_oversea__login_failed, error.code));
    }

    public void setLoading(boolean isLoading) {
        // Goes through the one shared LoadingWidget, so showing here replaces any dialog already
        // up.
        if (isLoading) {
            LoadingWidget.getInstance().show(activity);
        } else {
            LoadingWidget.getInstance().dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
