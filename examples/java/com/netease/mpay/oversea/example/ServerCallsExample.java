/*
 * Drives four login-server calls in a fixed order against a local LoginServer, sharing one
 * Activity, one Printer and the login saved on the device. Each call does its work off the test's
 * flow and answers through Printer, which sets the shared done flag. await polls and drains the
 * main looper until that flag is set, then clears it so the next call waits afresh. The guest
 * login must come first, because it saves the login that the account refresh, the GOOGLE link and
 * the third-party refresh then read from storage.
 */
package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.auth.LoginMode;
import com.netease.mpay.oversea.auth.LoginRequestInfo;
import com.netease.mpay.oversea.auth.api.model.ChannelLoginResponse;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.auth.login.LoginRequest;
import com.netease.mpay.oversea.auth.login.LoginTask;
import com.netease.mpay.oversea.auth.refresh.AccountRefresher;
import com.netease.mpay.oversea.auth.refresh.ThirdPartyRefresher;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.ApiTask;
import com.netease.mpay.oversea.common.FailureType;
import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.stub.LoginServer;
import com.netease.mpay.oversea.ui.callback.LoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The game's part in the login server calls: a guest login, an account refresh, linking Google to
 * the guest, and a third-party refresh of the saved guest login, against the login server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsExample {
    private static final String GAME = "example_game";
    /**
     * Set by Printer and read and cleared by await; volatile so a write from another thread is
     * seen by the polling loop.
     */
    private volatile boolean done;

    /** Prints whatever a call answers. */
    private class Printer implements LoginCallback, RefreshCallback, ApiTask.TaskListener<ChannelLoginResponse> {
        public void onSuccess(String userName, LoginResult r, boolean isNewLogin) { print("login: uid=" + r.uid + " user=" + userName + " channel=" + r.channelType); }
        public void onFailure(int errorType, FailureType f) { print("login failed: " + errorType + " " + f.message); }
        public void onLogout(FailureType f) { print("logged out: " + f.message); }
        public void onRoleError(FailureType f) { print("role error: " + f.message); }
        public void onSuccess(User u) { print("refresh: uid=" + u.uid + " name=" + u.displayName + " loginChannel=" + u.loginChannel); }
        public void onFailure() { print("refresh failed"); }
        public void onLogout() { print("refresh: logged out"); }
        public void onSuccess(ChannelLoginResponse r) { print("link: bound=" + r.getBoundChannels() + " account=" + r.getAccount()); }
        public void onFailure(RequestException e) { print("link failed: " + e.code + " " + e.getMessage()); }

        private void print(String line) {
            System.out.println(line);
            done = true;
        }
    }

    /**
     * Waits at most 1000 rounds of 10 ms, about 10 s, draining the main looper each round so
     * posted callbacks get to run. On timeout it returns without failing, and it clears done
     * either way.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 1000 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        done = false;
    }

    /**
     * Opens the login stored under GAME through a new LoginInfoBuilder on every call, so each read
     * goes to storage again.
     */
    private static LoginInfo saved(Activity activity) {
        return new LoginInfoBuilder(activity, GAME).open().getLoginInfo();
    }

    @Test
    public void serverCalls() throws Exception {
        LoginServer server = LoginServer.start();
        GlobalConfig.getAppConfig().gameId = GAME;
        // The SDK's requests go to this address, so it has to be set before the first request
        // below.
        GlobalConfig.getAppConfig().serverUrl = server.address();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Printer printer = new Printer();
        System.out.println("account made: uid=" + server.createAccount("ann@example.com", "Ann"));

        ArrayList<RequestParamBase> params = new ArrayList<RequestParamBase>();
        // The account param goes into the login's channel fields. With GUEST, ownAccount true and
        // mode REFRESH, the server gets account_type, mode and this account, and no uid.
        params.add(new RequestParam("account", "ann@example.com"));
        new LoginRequest(activity, GAME, LoginRequestInfo.create(ChannelType.GUEST, null, null, null, true, LoginMode.REFRESH, params), false, printer).start();
        await();

        // AccountRefresher works from the login the guest request just saved, so it has to follow
        // that request's await.
        new AccountRefresher(activity).refresh(printer);
        await();

        // Printer is the listener here; the link outcome is printed by its ChannelLoginResponse
        // and RequestException methods.
        new LoginTask(activity, "Example", GAME, "example_key", ChannelType.GOOGLE, printer).start();
        await();

        LoginInfo login = saved(activity);
        // refreshable is set only on this copy in memory, just before it is handed to
        // ThirdPartyRefresher.
        login.refreshable = true;
        new ThirdPartyRefresher(activity, GAME, login).refresh();
        // ThirdPartyRefresher takes no callback, so the loop polls storage for up to about 10 s
        // until the saved token differs from the one in login; unlike await, it does not drain the
        // main looper.
        for (int i = 0; i < 1000 && login.token.equals(saved(activity).token); i++) {
            Thread.sleep(10);
        }
        // The last request the server recorded is taken to be the third-party refresh.
        System.out.println("third-party refresh sent: " + server.requests().get(server.requests().size() - 1));
        System.out.println("saved login: channel=" + saved(activity).channelType + " bound=" + saved(activity).boundTypes
                + " token renewed=" + !login.token.equals(saved(activity).token));
        server.stop();
    }
}
