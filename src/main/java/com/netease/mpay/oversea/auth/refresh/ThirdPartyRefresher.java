/*
 * Renews a third-party login in the background. refresh starts a worker thread that asks
 * ThirdPartyApi for a fresh credential for the stored channel. On success, startRefreshRequest
 * turns that credential into a refresh-mode LoginRequest for the same channel. Outcomes are only
 * logged, and nothing is passed back to the caller of refresh. The loginInfo given to the
 * constructor decides which channel is refreshed and whether a refresh happens at all, and it is
 * dereferenced without a null check.
 */
package com.netease.mpay.oversea.auth.refresh;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.auth.LoginMode;
import com.netease.mpay.oversea.auth.LoginRequestInfo;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.auth.login.LoginRequest;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.FailureType;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyError;
import com.netease.mpay.oversea.thirdapi.TokenCallback;
import com.netease.mpay.oversea.ui.callback.LoginCallback;

import java.util.ArrayList;

public class ThirdPartyRefresher {
	protected Activity activity;
	protected String gameId;
	protected LoginInfo loginInfo;

	public ThirdPartyRefresher(Activity activity, String gameId, LoginInfo loginInfo) {
		this.activity = activity;
		this.gameId = gameId;
		this.loginInfo = loginInfo;
	}

	/**
	 * The request shape is chosen from the stored channel type, and each third-party channel is
	 * used only if the channel config enables it. The credential goes under a different parameter
	 * per channel: Google uses auth_code, Facebook uses account plus access_token, Twitter uses
	 * auth_credential, and LINE, LINE_GAME and Amazon use access_token. A disabled channel falls
	 * through to the final else. For example, a stored FACEBOOK login with Facebook disabled
	 * returns without sending anything, and the callback is never called.
	 */
	private void startRefreshRequest(String principal, String token, LoginCallback callback) {
		LoginRequest loginRequest = null;
		if (loginInfo.channelType.equals(ChannelType.GOOGLE) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.GOOGLE)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("auth_code", token));
			// Third-party refreshes send the stored uid along with the new credential.
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.GOOGLE, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.FACEBOOK) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.FACEBOOK)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("account", principal));
			requestParams.add(new RequestParam("access_token", token));
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.FACEBOOK, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.TWITTER) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.TWITTER)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("auth_credential", token));
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.TWITTER, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.LINE) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.LINE)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("access_token", token));
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.LINE, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.LINE_GAME) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.LINE_GAME)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("access_token", token));
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.LINE_GAME, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.AMAZON) && GlobalConfig.getChannelConfig().isChannelEnabled(ChannelType.AMAZON)) {
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("access_token", token));
			LoginRequestInfo thirdPartyRequestInfo = LoginRequestInfo.create(ChannelType.AMAZON, null, null, null != loginInfo ? loginInfo.uid : null, false, LoginMode.REFRESH, requestParams);
			loginRequest = new LoginRequest(activity, gameId, thirdPartyRequestInfo, false, callback);
		} else if (loginInfo.channelType.equals(ChannelType.GUEST)) {
			// The guest refresh ignores the fetched principal and token and needs the saved guest
			// account instead; without one, no request is made.
			if (TextUtils.isEmpty(loginInfo.guestAccount)) {
				return;
			}
			ArrayList<RequestParamBase> requestParams = new ArrayList<RequestParamBase>();
			requestParams.add(new RequestParam("account", loginInfo.guestAccount));
			// Unlike the third-party branches, this passes no uid and sets the boolean flag to
			// true.
			loginRequest = new LoginRequest(activity, gameId, LoginRequestInfo.create(ChannelType.GUEST, null, null, null, true,
					LoginMode.REFRESH, requestParams), false, callback);
		} else {
			// Any other channel type has no refresh path and ends silently.
			return;
		}

		loginRequest.start();
	}

	public void refresh() {

		// The token fetch runs on a new thread, so it does not block the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ThirdPartyApi.fetchToken(activity, loginInfo, new TokenCallback() {
					@Override
					public void onFailure(ThirdPartyError failureType) {
						// A failed fetch ends the refresh here with only a log line.
						Logger.log("refresh failed:" + loginInfo.channelType.name());
					}

					@Override
					public void onSuccess(String principal, String token) {
						// This check comes after the token is fetched, so a non-refreshable login
						// still triggers the fetch but sends no refresh request.
						if (!loginInfo.refreshable) {
							return;
						}

						// Each outcome is only logged, so callers cannot tell whether the refresh
						// worked.
						startRefreshRequest(principal, token, new LoginCallback() {
							@Override
							public void onFailure(int errorType, FailureType failureType) {
								Logger.log("refresh failed, code:" + errorType);
							}

							@Override
							public void onLogout(FailureType failureType) {
								Logger.log("refresh failed, onLogout. code:" + failureType.code);
							}

							@Override
							public void onSuccess(String userName, LoginResult result, boolean isNewLogin) {
								Logger.log("refresh success, uid:" + result.uid);
							}

							@Override
							public void onRoleError(FailureType failureType) {
								Logger.log("refresh failed, onRoleError. code:" + failureType.code);
							}
						});
					}
				});
			}
		}).start();
	}
}
