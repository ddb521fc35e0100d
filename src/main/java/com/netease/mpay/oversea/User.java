/*
 * A record of the signed-in user that RefreshCallback.onSuccess hands to the game; every field is
 * final and set once by the constructor.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.data.model.ChannelType;

/**
 * The signed-in user as the game sees it.
 */
public class User {
    public final String uid;
    public final String displayName;
    public final int loginType;
    public final String userName;
    public final ChannelType loginChannel;

    public User(String uid, String displayName, int loginType, String userName, ChannelType loginChannel) {
        this.uid = uid;
        this.displayName = displayName;
        this.loginType = loginType;
        this.userName = userName;
        this.loginChannel = loginChannel;
    }
}
