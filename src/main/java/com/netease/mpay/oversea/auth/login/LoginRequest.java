/*
 * Builds a one-off ApiRequest for /login, runs it on a new thread through ApiClient, saves the
 * result and posts the outcome to the main looper. Fields are put in the order account_type, mode,
 * uid, then info.params, so a later put of the same name wins. save merges the new login with the
 * stored one before saving it and setting ChannelSession. deliver then routes a RequestException
 * by its code to one of the callback's methods.
 */
package com.netease.mpay.oversea.auth.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.api.auth.parser.LoginResultParser;
import com.netease.mpay.oversea.auth.LoginRequestInfo;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.common.ApiClient;
import com.netease.mpay.oversea.common.ApiRequest;
import com.netease.mpay.oversea.common.FailureType;
import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.ui.callback.LoginCallback;

import java.util.Locale;

/**
 * Sends one login to the server (POST /login: account_type, mode, uid if any, then the channel's
 * fields, which replace those of the same name) off the main thread. On success the login is saved
 * under the game id and becomes the session; the callback runs on the main thread.
 */
public class LoginRequest {
    private final Activity activity;
    private final String gameId;
    private final LoginRequestInfo info;
    private final boolean isNewLogin;
    private final LoginCallback callback;

    public LoginRequest(Activity activity, String gameId, LoginRequestInfo info, boolean isNewLogin, LoginCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.info = info;
        this.isNewLogin = isNewLogin;
        this.callback = callback;
    }

    public void start() {
        // parse hands back LoginResultParser's answer, which is null when uid or token is missing.
        final ApiRequest<LoginResult> request = new ApiRequest<LoginResult>("/login") {
            @Override
            public LoginResult parse(String body) {
                return LoginResultParser.parse(body);
            }
        };
        request.params.put("account_type", String.valueOf(info.type.getCode()));
        // Locale.US keeps the lower-casing independent of the device language, so REFRESH is
        // always sent as refresh.
        request.params.put("mode", info.mode.name().toLowerCase(Locale.US));
        // uid is put before the channel fields, so a param named uid replaces it.
        request.params.put("uid", info.uid);
        if (info.params != null) {
            for (RequestParamBase param : info.params) {
                request.params.put(param.name, param.value);
            }
        }
        // The network call runs on a new thread for each start, and its outcome comes back through
        // deliver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginResult result = new ApiClient<LoginResult>(activity, gameId).request(request);
                    // save runs on the worker thread before deliver, so storage and ChannelSession
                    // already hold the new login when the callback runs.
                    save(result);
                    deliver(result, null);
                } catch (RequestException e) {
                    // Only RequestException is caught, and on that path nothing is saved.
                    deliver(null, e);
                }
            }
        }).start();
    }

    /** A login of the saved account keeps what the server does not know of it. */
    private void save(LoginResult result) {
        LoginInfoBuilder storage = new LoginInfoBuilder(activity, gameId).open();
        LoginInfo old = storage.getLoginInfo();
        LoginInfo loginInfo = result.toLoginInfo();
        // The same uid means a login of the saved account. The new guestAccount wins if it has
        // one, otherwise the old one stays, and refreshable and channelToken always come from the
        // old record. For example, a GOOGLE login of the guest's uid has no guest account, so the
        // guest's is carried over. With a different uid the new LoginInfo is saved as it is.
        if (result.uid.equals(old.uid)) {
            if (loginInfo.guestAccount == null) {
                loginInfo.guestAccount = old.guestAccount;
            }
            loginInfo.refreshable = old.refreshable;
            loginInfo.channelToken = old.channelToken;
        }
        storage.saveLoginInfo(loginInfo);
        // The session is set only after the save, from the same merged LoginInfo.
        ChannelSession.set(loginInfo);
    }

    private void deliver(final LoginResult result, final RequestException error) {
        // Posting to the main looper means the callback always runs on the main thread, after
        // start has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed, and the login has still been saved by then.
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    // isNewLogin is passed through unchanged from the constructor.
                    callback.onSuccess(result.userName, result, isNewLogin);
                    return;
                }
                FailureType failure = new FailureType(error.code, error.getMessage());
                // SESSION_INVALID goes to onLogout, ROLE_ERROR to onRoleError, and every other
                // code to onFailure, with the code also carried in FailureType.
                if (error.code == RequestException.SESSION_INVALID) {
                    callback.onLogout(failure);
                } else if (error.code == RequestException.ROLE_ERROR) {
                    callback.onRoleError(failure);
                } else {
                    callback.onFailure(error.code, failure);
                }
            }
        });
    }
}
