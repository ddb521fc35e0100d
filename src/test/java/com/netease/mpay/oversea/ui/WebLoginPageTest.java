/*
 * Robolectric tests that drive MpayActivity through a web login and play the page's side
 * themselves. Each test calls start, which registers a ResultHandler callback that stores into
 * result, puts the request into the intent and brings the activity up. The test then calls the
 * JavaScript bridge object or the WebView client hooks taken from the ShadowWebView. It reads the
 * replies from the last loaded URL, and reads the outcome from result once the main looper is
 * idled. setUp rebuilds the static GlobalConfig before every test, and all tests rely on its game
 * id "g1" and on the link it gives the STEAM channel type.
 */
package com.netease.mpay.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.api.ErrorCodes;
import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.web.WebViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WebLoginPageTest {
    /**
     * The link configured for the STEAM channel type in setUp; the first test expects the web
     * view's first load to be exactly this value.
     */
    private static final String LINK = "https://steam.example/login";
    /**
     * A login reply as the page sends it through onUserLogin; the tests check uid "u1" and token
     * "t1" in the game result, the stored LoginInfo and the session.
     */
    private static final String JSON = "{\"uid\":\"u1\",\"token\":\"t1\",\"display_name\":\"Ann\",\"user_name\":\"ann\","
            + "\"account\":\"ann@x\",\"channel\":9,\"login_channel\":9,\"bound_channels\":[9,2]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback that start registers, and set back to null on every start, so a
     * result from an earlier start in the same test cannot satisfy a later assertion.
     */
    private ResultHandler.Result result;
    private MpayActivity activity;
    private WebViewEx webView;

    @Before
    public void setUp() {
        // Reset first because GlobalConfig is static and could otherwise carry settings from an
        // earlier test into this one.
        GlobalConfig.reset();
        // "g1" is the key the tests open LoginInfoBuilder with, and the prefix they expect on
        // saved file names.
        GlobalConfig.getAppConfig().gameId = "g1";
        LoginConfig config = new LoginConfig();
        // Only STEAM gets a config entry, so channelWithoutLinkFails relies on PSN having none.
        LoginConfig.ChannelConfig steam = new LoginConfig.ChannelConfig(ChannelType.STEAM, true);
        steam.link = LINK;
        config.addChannel(steam);
        GlobalConfig.getChannelConfig().setConfig(config);
    }

    /**
     * A test may call this several times. Each call registers a fresh handler id, starts a new
     * activity and replaces activity and webView. Earlier activities are not destroyed here, only
     * expected to be finishing already.
     */
    private ActivityController<MpayActivity> start(ChannelType type, Bundle state) {
        result = null;
        int id = ResultHandler.register(r -> result = r);
        Intent intent = new TransmissionData.LoginData(RequestType.LOGIN, type, id).putInto(new Intent(app, MpayActivity.class));
        ActivityController<MpayActivity> controller = Robolectric.buildActivity(MpayActivity.class, intent);
        if (state == null) {
            controller.setup();
        } else {
            // Passing a bundle to setup feeds it to creation and restore, which is how the
            // auto-login test supplies "can_auto_login".
            controller.setup(state);
        }
        // Idled so that work the activity posts while it starts, such as loading the page, has run
        // before the fields are read.
        idle();
        activity = controller.get();
        webView = activity.findViewById(R.id.netease_mpay_oversea__webview);
        return controller;
    }

    private WebViewEx.JsBridge bridge() {
        // The object the activity registered under WebViewEx.BRIDGE_NAME; calling its methods
        // directly stands in for the page's JavaScript.
        return (WebViewEx.JsBridge) shadowOf(webView).getJavascriptInterface(WebViewEx.BRIDGE_NAME);
    }

    private String pageCall() {
        // Covers both the first page load and the "javascript:" calls the activity makes back to
        // the page, so after a bridge call this is the reply.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a posted result and finish have taken effect; if no result was
     * delivered, result is null and the code check fails with a NullPointerException.
     */
    private void assertError(int code) {
        idle();
        assertEquals(code, result.error.code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginInThePageIsSavedAndReachesTheGame() {
        start(ChannelType.STEAM, null);
        assertEquals(LINK, pageCall());
        // The container holding the web view has to be shown for the page to be seen.
        assertEquals(View.VISIBLE, ((View) webView.getParent()).getVisibility());

        bridge().onUserLogin(JSON);
        idle();
        assertEquals("u1", result.loginResult.uid);
        // Read back through a new LoginInfoBuilder, so this checks that the login was stored and
        // not only handed over in memory.
        LoginInfo saved = new LoginInfoBuilder(app, "g1").open().getLoginInfo();
        assertEquals("t1", saved.token);
        assertEquals(ChannelType.STEAM, saved.channelType);
        assertEquals("u1", ChannelSession.get().uid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelWithoutLinkFails() {
        // PSN has no channel config in setUp and therefore no link.
        start(ChannelType.PSN, null);
        assertError(ErrorCodes.LOGIN_FAILED);
    }

    @Test
    public void autoLoginFlagIsRestoredAndSaved() {
        Bundle state = new Bundle();
        // The restored bundle says false. The test expects that value in autoLogin and, after it
        // is flipped to true, written back under the same key on save.
        state.putBoolean("can_auto_login", false);
        ActivityController<MpayActivity> controller = start(ChannelType.STEAM, state);
        assertEquals(false, GlobalConfig.getChannelConfig().autoLogin.get());
        GlobalConfig.getChannelConfig().autoLogin.set(true);
        Bundle out = new Bundle();
        controller.saveInstanceState(out);
        // Default false, so this only passes if the key was actually written as true.
        assertTrue(out.getBoolean("can_auto_login", false));
    }

    @Test
    public void pageErrorsReachTheGame() {
        // A stored login and a live session are set up first, so that the test can show an error
        // from the page clears both.
        LoginInfo info = new LoginInfo.Builder("u1", "t1", "ann", "ann@x", ChannelType.STEAM, "Ann", null).build();
        new LoginInfoBuilder(app, "g1").open().saveLoginInfo(info);
        ChannelSession.set(info);
        start(ChannelType.STEAM, null);
        // The page's code 100 reaches the game as ErrorCodes.convert(100), and the message passes
        // through unchanged.
        bridge().onError(100, "expired");
        assertError(ErrorCodes.convert(100));
        assertEquals("expired", result.error.message);
        assertNull(new LoginInfoBuilder(app, "g1").open().getLoginInfo().uid);
        assertNull(ChannelSession.get());

        // A fresh start per case resets result; each earlier activity was already checked to be
        // finishing.
        start(ChannelType.STEAM, null);
        // An empty message is replaced by the login error string resource, as the assertion below
        // shows.
        bridge().onError(7, "");
        assertError(ErrorCodes.convert(7));
        assertEquals(app.getString(R.string.netease_mpay_oversea__user_center_login_error), result.error.message);

        start(ChannelType.STEAM, null);
        // A reply cut off mid-object cannot be parsed; the test expects code 10001 and no session
        // to be set.
        bridge().onUserLogin("{\"uid\":");
        assertError(10001);
        assertNull(ChannelSession.get());

        start(ChannelType.STEAM, null);
        bridge().closeWindow();
        assertError(ErrorCodes.LOGIN_CANCEL);

        start(ChannelType.STEAM, null);
        // The back button cancels the same way as closeWindow from the page.
        activity.onBackPressed();
        assertError(ErrorCodes.LOGIN_CANCEL);
    }

    @Test
    public void bridgeToolsReportToThePage() throws Exception {
        // A stored login with token "tok9" gives getSDKToken something to send back.
        new LoginInfoBuilder(app, "g1").open().saveLoginInfo(
                new LoginInfo.Builder("u9", "tok9", "ann", "ann@x", ChannelType.STEAM, "Ann", null).build());
        start(ChannelType.STEAM, null);
        bridge().getSDKToken();
        // The reply is a "javascript:" URL that calls the page's setSdkToken with the token as a
        // quoted string.
        assertEquals("javascript:NMOJSBridge.Common.setSdkToken(\"tok9\");", pageCall());

        bridge().saveToClipboard("CODE-1");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(pageCall().endsWith("setCopyStatus(true);"));

        // Before WRITE_EXTERNAL_STORAGE is granted, saving reports false, still with a name
        // beginning with the game id. A screenshot reports false with the text "null" as its path.
        bridge().saveMigrateCode("MIG-1");
        assertTrue(pageCall().contains("setSavedStatus(false, \"g1_"));
        bridge().screenShot();
        assertTrue(pageCall().contains("setSavedStatus(false, \"null\")"));

        // Once the permission is granted, the migrate code is expected as a PNG under a Pictures
        // folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge().saveMigrateCode("MIG-1");
        assertImage(savedPath(), "Pictures", 0x89);
        webView.setRight(320); // Robolectric's WebView does no layout of its own
        webView.setBottom(400);
        // With the 320x400 bounds set above, the screenshot is expected as a JPEG under
        // DCIM/Camera.
        bridge().screenShot();
        assertTrue(savedPath().contains("/DCIM/Camera/g1_"));
        assertImage(savedPath(), "Camera", 0xFF);
    }

    /**
     * Takes the text between the first and the last double quote of the last call, i.e. the path
     * argument, after asserting success with the whole call as the failure message.
     */
    private String savedPath() {
        String call = pageCall();
        assertTrue(call, call.contains("setSavedStatus(true, \""));
        return call.substring(call.indexOf('"') + 1, call.lastIndexOf('"'));
    }

    /** The file's first byte: 0x89 for PNG, 0xFF for JPEG. */
    private static void assertImage(String path, String folder, int firstByte) throws Exception {
        // The image may still be in progress when the bridge call returns, so this polls up to 200
        // times at 20 ms, about 4 s, for a non-empty file. If it stays empty, read gives -1 and
        // the byte check fails.
        File file = new File(path);
        assertEquals(folder, file.getParentFile().getName());
        for (int i = 0; i < 200 && file.length() == 0; i++) {
            Thread.sleep(20);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(firstByte, in.read());
        }
    }

    @Test
    public void dialogsAndOutsideLinks() {
        start(ChannelType.STEAM, null);
        // Each check follows an idle, so the dialog or toast the bridge posts to the main looper
        // has been shown.
        bridge().alert("Hello");
        idle();
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        bridge().toast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        ShadowWebView page = shadowOf(webView);
        // A mailto link is taken out of the web view and opened with ACTION_VIEW, while an https
        // link returns false and stays in the page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:help@example.com", view.getDataString());
        assertEquals(false, page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://steam.example/next"));
    }

    @Test
    public void titleBarFollowsThePage() {
        start(ChannelType.STEAM, null);
        ShadowWebView page = shadowOf(webView);
        ProgressBar progress = activity.findViewById(R.id.netease_mpay_oversea__loading);
        // At 30 the bar is shown with that value; at 90 the test expects it hidden.
        page.getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(30, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.GONE, progress.getVisibility());
        // The page title is shown trimmed of surrounding spaces.
        page.getWebChromeClient().onReceivedTitle(webView, " Steam ");
        assertEquals("Steam", ((TextView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_title)).getText().toString());

        View close = activity.findViewById(R.id.netease_mpay_oversea__title_bar_close);
        // With no history the close button stays hidden; after two history entries and a finished
        // page it is shown.
        page.getWebViewClient().onPageFinished(webView, LINK);
        assertEquals(View.GONE, close.getVisibility());
        page.pushEntryToHistory(LINK);
        page.pushEntryToHistory(LINK + "/2");
        page.getWebViewClient().onPageFinished(webView, LINK + "/2");
        assertEquals(View.VISIBLE, close.getVisibility());

        // Back goes back and refresh reloads, once each, and neither delivers a result; only close
        // ends the login as a cancel.
        activity.findViewById(R.id.netease_mpay_oversea__title_bar_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        activity.findViewById(R.id.netease_mpay_oversea__title_bar_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());
        assertNull(result);
        close.performClick();
        assertError(ErrorCodes.LOGIN_CANCEL);
    }
}
