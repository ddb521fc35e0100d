/*
 * Fetches a fresh credential for the channel a stored login used, and reports it through a
 * TokenCallback before returning. GUEST logins need no provider: the stored guest account stands
 * in as both principal and token. The six provider channels go to SignInProviders, whose array is
 * read as principal first, then token. Exactly one callback method is called, once per fetch.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.stub.SignInProviders;

/**
 * Fresh credentials for a login's channel, on the calling thread.
 */
public class ThirdPartyApi {

    /**
     * GUEST answers with the stored guest account; the provider channels ask their provider for the
     * signed-in user and a new credential. Anything else, or no user, fails with LOGIN_FAILED.
     */
    public static void fetchToken(Activity activity, LoginInfo loginInfo, TokenCallback callback) {
        ChannelType type = loginInfo.channelType;
        if (type == ChannelType.GUEST) {
            if (TextUtils.isEmpty(loginInfo.guestAccount)) {
                callback.onFailure(new ThirdPartyError(ThirdPartyError.Type.LOGIN_FAILED));
            } else {
                callback.onSuccess(loginInfo.guestAccount, loginInfo.guestAccount);
            }
            return;
        }
        // Stays null for any other channel, so such logins fall through to LOGIN_FAILED below.
        String[] credential = null;
        if (type == ChannelType.GOOGLE || type == ChannelType.FACEBOOK || type == ChannelType.TWITTER
                || type == ChannelType.LINE || type == ChannelType.LINE_GAME || type == ChannelType.AMAZON) {
            credential = SignInProviders.fetchCredential(type);
        }
        if (credential == null) {
            callback.onFailure(new ThirdPartyError(ThirdPartyError.Type.LOGIN_FAILED));
        } else {
            callback.onSuccess(credential[0], credential[1]);
        }
    }
}
