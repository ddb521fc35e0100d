/*
 * One process-wide account slot: set stores it, RuntimeConfig.clearLoginState empties it, and
 * ApiTask reads it before falling back to the stored login info.
 */
package com.netease.mpay.oversea.channel;

import com.netease.mpay.oversea.data.model.LoginInfo;

/**
 * The account signed in in this process: the login info of the last successful login.
 */
public class ChannelSession {
    /**
     * volatile so that a value set on one thread is seen by ApiTask's worker threads.
     */
    private static volatile LoginInfo account;

    public static void set(LoginInfo info) {
        account = info;
    }

    public static LoginInfo get() {
        return account;
    }

    public static void reset() {
        account = null;
    }
}
