/*
 * Re-checks the stored session with the server. The constructor snapshots the saved login info,
 * and refresh sends its uid and token as a token-mode refresh login. The login callbacks are
 * translated into the simpler RefreshCallback. On success the saved info is read again, so the
 * channel type reported to the caller comes from storage rather than from the server result.
 */
package com.netease.mpay.oversea.auth.refresh;

import android.app.Activity;

import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.auth.LoginMode;
import com.netease.mpay.oversea.auth.LoginRequestInfo;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.auth.login.LoginRequest;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.FailureType;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.ui.callback.LoginCallback;

import java.util.ArrayList;

public class AccountRefresher {
    protected Activity activity;
    protected LoginInfo loginInfo;

    public AccountRefresher(Activity activity) {
        this.activity = activity;
        // The info is read only once here, so refresh sends these values even if storage changes
        // later. A null result would make refresh fail on its first field access.
        loginInfo = new LoginInfoBuilder(activity, GlobalConfig.getAppConfig().getGameId()).open().getLoginInfo();
    }

    public void refresh(final RefreshCallback callback) {
        ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
        requestParams.add(new RequestParam("user_id", loginInfo.uid));
        requestParams.add(new RequestParam("token", loginInfo.token));
        // UNKNOWN means no channel is recorded, so account_type is left out rather than sent with
        // that code.
        if (loginInfo.channelType != ChannelType.UNKNOWN) {
            requestParams.add(new RequestParam("account_type", loginInfo.channelType.getCode() + ""));
        }
        LoginRequest loginRequest = new LoginRequest(activity, GlobalConfig.getAppConfig().getGameId(), LoginRequestInfo.create(ChannelType.TOKEN, null, null, null, true, LoginMode.REFRESH, requestParams), false, new LoginCallback() {
            @Override
            public void onLogout(FailureType failureType) {
                if (null != callback) {
                    callback.onLogout();
                }
            }

            @Override
            public void onFailure(int errorType, FailureType error) {
                if (null != callback) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String userName, LoginResult result, boolean isNewLogin) {
                loginInfo = new LoginInfoBuilder(activity, GlobalConfig.getAppConfig().getGameId()).open().getLoginInfo();
                // This overwrites the server's channel type with the freshly stored one, which
                // then supplies the login type passed to User.
                result.channelType = loginInfo.channelType;
                if (null != callback) {
                    callback.onSuccess(new User(result.uid, result.displayName, result.channelType.getLoginType(), userName, ChannelType.fromCode(result.loginChannel)));
                }
            }

            @Override
            public void onRoleError(FailureType failureType) {
                if (null != callback) {
                    callback.onFailure();
                }
            }
        });
        loginRequest.start();
    }
}
