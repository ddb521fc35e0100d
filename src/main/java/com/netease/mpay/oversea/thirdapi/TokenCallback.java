/*
 * Receives the outcome of ThirdPartyApi.fetchToken: exactly one of its two methods runs per fetch.
 */
package com.netease.mpay.oversea.thirdapi;

public interface TokenCallback {
    /** principal: the user at the provider; token: the credential the server checks. */
    void onSuccess(String principal, String token);

    void onFailure(ThirdPartyError error);
}
