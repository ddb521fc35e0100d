/*
 * Runs a channel's login as a web page inside a WebPageView. launch loads the channel's link from
 * the channel config; when the page reports a login, onLoginSuccess saves it, makes it the current
 * session and hands it to the game, which also finishes the activity. setWebPageView must come
 * before any other call, since every other method reads webPageView.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

/**
 * The login page of a channel whose login is a web page: the link the channel config holds for the channel.
 */
public class WebLoginPage extends LoginPage {

    private WebPageView webPageView;

    public WebLoginPage(Activity activity, ChannelType channelType, TransmissionData.LoginData loginData, ResultHandler dispatcher) {
        super(activity, channelType, loginData, dispatcher);
    }

    public void setWebPageView(WebPageView webPageView) {
        this.webPageView = webPageView;
    }

    public View createView(int layoutId, ViewGroup container, WebPageView.WebPageListener listener) {
        return webPageView.setListener(listener).createView(layoutId, container);
    }

    @Override
    public boolean launch() {
        // A null or empty link shows nothing and returns false.
        String link = GlobalConfig.getChannelConfig().getChannelLink(channelType);
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        webPageView.setUrl(link);
        webPageView.showAndLoad();
        return true;
    }

    /**
     * Saves the login under the game id as the signed-in account, and hands it to the game.
     */
    public void onLoginSuccess(LoginResult result) {
        LoginInfo info = result.toLoginInfo();
        // Saved before the session is set and the result dispatched, since dispatch finishes the
        // activity.
        new LoginInfoBuilder(activity, GlobalConfig.getAppConfig().getGameId()).open().saveLoginInfo(info);
        ChannelSession.set(info);
        dispatcher.dispatch(new ResultHandler.Result(getRequestType(), result), loginData.getCallbackId());
    }

    public void dismiss() {
        // Hides the view without closing the page or destroying its WebView.
        View view = webPageView.getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first; only when tryGoBack returns false is the page
        // closed.
        if (!webPageView.tryGoBack()) {
            webPageView.closePage();
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle hook skips a null webView and passes the rest to the WebView's own
        // method.
        if (webPageView.webView != null) {
            webPageView.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webPageView.webView != null) {
            webPageView.webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webPageView.webView != null) {
            webPageView.webView.destroy();
        }
    }
}
