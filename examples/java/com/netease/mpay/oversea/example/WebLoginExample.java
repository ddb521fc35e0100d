/*
 * Runs a web login through MpayActivity against a local LoginServer and plays the page's side by
 * hand. A one-channel LoginConfig whose STEAM link points at the server is installed. startLogin
 * then registers a result callback and launches the activity with LoginData carrying that
 * callback's id. The test fetches the JavaScript bridge from the activity's WebViewEx, makes the
 * server calls a page would make, and hands the login answer to onUserLogin. A second launch is
 * closed with back to print what the callback gets then.
 */
package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.stub.LoginServer;
import com.netease.mpay.oversea.stub.SignInProviders;
import com.netease.mpay.oversea.ui.ResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.web.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The game starts MpayActivity for Steam and prints what its callback gets; the web page's part (a login on the
 * login server stand-in, handed to the JavaScript bridge) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginExample {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        LoginServer server = LoginServer.start();
        // The finally stops the server whether or not a step throws.
        try {
            GlobalConfig.reset();
            GlobalConfig.getAppConfig().gameId = "example_game";
            GlobalConfig.getAppConfig().serverUrl = server.address();
            LoginConfig config = new LoginConfig();
            LoginConfig.ChannelConfig steam = new LoginConfig.ChannelConfig(ChannelType.STEAM, true);
            // This link is the page address for STEAM; the "page opened" line prints what the
            // WebViewEx last loaded.
            steam.link = server.address() + "/steam_login_page";
            config.addChannel(steam);
            GlobalConfig.getChannelConfig().setConfig(config);

            MpayActivity activity = startLogin(ChannelType.STEAM);
            WebViewEx webView = activity.findViewById(R.id.netease_mpay_oversea__webview);
            System.out.println("page opened: " + shadowOf(webView).getLastLoadedUrl());
            // The bridge is looked up by BRIDGE_NAME through the shadow, and calling its methods
            // directly does what the page's script would do.
            WebViewEx.JsBridge page = (WebViewEx.JsBridge) shadowOf(webView).getJavascriptInterface(WebViewEx.BRIDGE_NAME);

            // The page signs the player in at Steam and logs in on the login server with that credential.
            String uid = server.createAccount("ann@steam", "Ann");
            // The link is made first, because the /login below names this uid together with the
            // STEAM account_type.
            post(server.address() + "/link", "uid=" + uid + "&channel=" + ChannelType.STEAM.getCode());
            SignInProviders.signIn(ChannelType.STEAM, "ann");
            // fetchCredential returns an array, and element 1 is the value sent as
            // auth_credential.
            String credential = SignInProviders.fetchCredential(ChannelType.STEAM)[1];
            String loginJson = post(server.address() + "/login", "game_id=example_game&account_type="
                    + ChannelType.STEAM.getCode() + "&uid=" + uid + "&auth_credential=" + credential);
            System.out.println("login server answered: " + loginJson);
            // The raw login JSON is passed as is. The idle after it runs whatever the bridge
            // posted to the main looper, so the saved uid and isFinishing are read only after
            // that.
            page.onUserLogin(loginJson);
            idle();
            System.out.println("saved login: uid " + new LoginInfoBuilder(app, "example_game").open().getLoginInfo().uid
                    + ", activity finishing: " + activity.isFinishing());

            System.out.println("the player closes the Steam page with back:");
            // A fresh activity with a new callback id. MpayActivity offers back to its login page
            // first and falls back to the normal back only when the page is absent or declines it.
            startLogin(ChannelType.STEAM).onBackPressed();
            idle();
        } finally {
            server.stop();
        }
    }

    /**
     * The callback is registered first, because its id is what LoginData carries into the Intent.
     * setup takes the activity through create, start and resume, and the idle runs the work those
     * steps posted before the activity is returned.
     */
    private MpayActivity startLogin(ChannelType channel) {
        int callbackId = ResultHandler.register(new ResultHandler.Callback() {
            @Override
            public void onResult(ResultHandler.Result result) {
                // loginResult is read only when isSuccess is true, and error only when it is
                // false.
                System.out.println("  callback: " + (result.isSuccess() ? "logged in, uid " + result.loginResult.uid
                        + ", name " + result.loginResult.displayName : "error " + result.error.code + " " + result.error.message));
            }
        });
        Intent intent = new TransmissionData.LoginData(RequestType.LOGIN, channel, callbackId)
                .putInto(new Intent(app, MpayActivity.class));
        MpayActivity activity = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST with form as its UTF-8 body. The \A
     * delimiter makes Scanner return the whole response as one token. An empty body makes next
     * throw, and an error status makes getInputStream throw.
     */
    private static String post(String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
