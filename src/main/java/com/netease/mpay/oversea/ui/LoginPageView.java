/*
 * Hosts a web-based login page inside an activity. It creates a WebLoginPage that shares the
 * inherited dispatcher, attaches a WebPageView to it and adds the inflated layout full-screen to
 * the activity's content. Web view callbacks are routed back into the page as success, failure or
 * cancellation. Activity lifecycle calls are forwarded to the page only when one exists. If there
 * is no page at creation, or the view cannot be built or launched, a login-failed result is
 * dispatched under the request's callback id, with the request type defaulting to LOGIN.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.base.LoginError;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.thirdapi.ThirdPartyError;
import com.netease.mpay.oversea.widget.BitmapDrawables;
import com.netease.mpay.oversea.widget.LoadingWidget;

public class LoginPageView extends LoginPageBase {

    public LoginPageView(Activity activity, TransmissionData.LoginData loginData) {
        this(activity, ChannelType.UNKNOWN, loginData);
    }

    public LoginPageView(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData) {
        super(activity, channelType, loginData);
    }

    @Override
    public LoginPage createPage(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData) {
        // The page is given this view's dispatcher, so results it reports reach the same handler
        // as the failures dispatched in onCreate.
        return new WebLoginPage(activity, channelType, loginData, dispatcher);
    }

    /**
     * Hides the loading widget singleton so a spinner never outlives this screen.
     */
    protected void dismissDialogs() {
        LoadingWidget.getInstance().dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null page means nothing can be shown, so failure is dispatched at once and no layout
        // is inflated.
        if (page == null) {
            dispatcher.dispatch(new ResultHandler.Result(loginData.requestType == null ? RequestType.LOGIN : loginData.requestType,
                            wrapError(new ThirdPartyError(ThirdPartyError.Type.LOGIN_FAILED, 30))), loginData.getCallbackId());
            return;
        }

        ((WebLoginPage) page).setWebPageView(new WebPageView(activity));
        View loginView = ((WebLoginPage) page).createView(R.layout.netease_mpay_oversea__web,
                null, new WebPageView.WebPageListener() {
                    @Override
                    public void onLoginSuccess(LoginResult result) {
                        ((WebLoginPage) page).onLoginSuccess(result);
                    }

                    // The page is dismissed before the error is reported.
                    @Override
                    public void onFailure(int code, LoginError error) {
                        ((WebLoginPage) page).dismiss();
                        page.onError(code, error);
                    }

                    // Verify codes are ignored on this login path.
                    @Override
                    public void onVerifyCode(String verifyCode) {
                    }

                    // Closing the web page is reported as a cancellation, not as a failure.
                    @Override
                    public void onClose() {
                        ((WebLoginPage) page).dismiss();
                        page.onError(new ThirdPartyError(ThirdPartyError.Type.LOGIN_CANCEL));
                    }
                }
        );
        if (loginView != null) {
            activity.addContentView(loginView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Failures while adjusting drawables are swallowed so a styling problem cannot abort
            // the login screen.
            try {
                BitmapDrawables.adjust(activity, loginView);
            } catch (Throwable err) {
                //do nothing
            }
        }

        // Short-circuit evaluation means launch is never attempted when no view was built; either
        // case dispatches the same failure.
        if (loginView == null || !page.launch()) {
            dispatcher.dispatch(new ResultHandler.Result(loginData.requestType == null ? RequestType.LOGIN : loginData.requestType,
                    wrapError(new ThirdPartyError(ThirdPartyError.Type.LOGIN_FAILED, 30))), loginData.getCallbackId());
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Drawables are adjusted only when loading starts, not when it stops.
        if (isLoading) {
            try {
                BitmapDrawables.adjust(activity);
            } catch (Throwable err) {
                //do nothing
            }
        }
        if (page != null) {
            page.setLoading(isLoading);
        }
    }

    @Override
    public void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        dismissDialogs();
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed whenever a page exists, whatever the page does with it.
        if (page != null) {
            page.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void onResume() {
        if (page != null) {
            page.onResume();
        }
    }
}
