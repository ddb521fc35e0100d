/*
 * Abstract host for a login request, driven by MpayActivity's lifecycle. Its constructor makes a
 * ResultHandler bound to the activity and then asks the subclass for the channel's LoginPage,
 * which it keeps alongside the request data.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.base.LoginError;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.thirdapi.ThirdPartyError;

/**
 * What MpayActivity runs for a request: the page for the request's channel, and the dispatcher that hands its result
 * to the game.
 */
public abstract class LoginPageBase {

    protected Activity activity;
    protected LoginPage page;
    protected ResultHandler dispatcher;
    protected TransmissionData.LoginData loginData;

    public LoginPageBase(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData) {
        this.activity = activity;
        this.loginData = loginData;
        // Set before createPage runs, so the subclass can hand this.dispatcher to the page it
        // builds; createPage runs inside this constructor, before any subclass field initializer.
        this.dispatcher = new ResultHandler(activity);
        this.page = createPage(activity, channelType, loginData);
    }

    public abstract LoginPage createPage(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData);

    public LoginError wrapError(ThirdPartyError error) {
        // Same mapping the pages use, with the host's activity supplying the strings.
        return LoginPage.wrapError(activity, error);
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void setLoading(boolean isLoading);

    public abstract boolean onBackPressed();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
