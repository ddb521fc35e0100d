/*
 * Gives every auth test a fresh LoginServer, a config pointing at it, and a Robolectric activity.
 * Static state in GlobalConfig, ChannelSession and SignInProviders is reset before each test. The
 * helpers follow one pattern: start an asynchronous request, poll with await until its result
 * shows up in shared state, and then read the saved login or the server's request log. guestLogin
 * must come before any helper that needs an account logged in.
 */
package com.netease.mpay.oversea.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.oversea.auth.api.model.ChannelLoginResponse;
import com.netease.mpay.oversea.auth.login.LoginRequest;
import com.netease.mpay.oversea.auth.login.LoginTask;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.ApiTask;
import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.stub.LoginServer;
import com.netease.mpay.oversea.stub.SignInProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A login server stand-in, the game's config pointing at it, and an activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String GAME = "game1";
    protected LoginServer server;
    protected Activity activity;
    /** What the last LoginTask listener got: a response or a RequestException. */
    protected volatile Object taskOutcome;

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so config and session values from an earlier test never
        // reach this one.
        GlobalConfig.reset();
        ChannelSession.reset();
        SignInProviders.reset();
        server = LoginServer.start();
        GlobalConfig.getAppConfig().gameId = GAME;
        // The server must already be running here, since its address is read into the config.
        GlobalConfig.getAppConfig().serverUrl = server.address();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 seconds. It idles the main looper each
     * round so callbacks posted there can run. The final assert fails the test on timeout instead
     * of returning quietly.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected LoginInfo saved() {
        // Opens storage again on each call, so it returns whatever is saved at that moment, not a
        // cached copy.
        return new LoginInfoBuilder(activity, GAME).open().getLoginInfo();
    }

    protected Map<String, String> lastRequest() {
        // Assumes at least one request has been recorded; the last one is the newest.
        return server.requests().get(server.requests().size() - 1);
    }

    protected LoginInfo guestLogin(String account) throws InterruptedException {
        ArrayList<RequestParamBase> params = new ArrayList<RequestParamBase>();
        params.add(new RequestParam("account", account));
        // A guest login in REFRESH mode, carrying the account as its only extra parameter.
        new LoginRequest(activity, GAME, LoginRequestInfo.create(ChannelType.GUEST, null, null, null, true, LoginMode.REFRESH, params), false, null).start();
        // The session is set once the login completes; the login saved by then is returned.
        await(() -> ChannelSession.get() != null);
        return saved();
    }

    protected void link(ChannelType provider) throws InterruptedException {
        // Cleared first so that await waits for this task's listener.
        taskOutcome = null;
        new LoginTask(activity, "Game", GAME, "key", provider, new ApiTask.TaskListener<ChannelLoginResponse>() {
            public void onSuccess(ChannelLoginResponse response) {
                taskOutcome = response;
            }

            public void onFailure(RequestException error) {
                taskOutcome = error;
            }
        }).start();
        await(() -> taskOutcome != null);
    }
}
