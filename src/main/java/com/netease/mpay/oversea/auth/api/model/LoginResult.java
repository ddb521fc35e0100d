package com.netease.mpay.oversea.auth.api.model;

import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

import java.util.ArrayList;

/**
 * The login server's answer to a login (see LoginResultParser).
 */
public class LoginResult {
    public String uid;
    public String token;
    public String displayName;
    public String userName;
    public String account;
    public ChannelType channelType = ChannelType.UNKNOWN;
    public int loginChannel;
    public ArrayList<ChannelType> boundTypes = new ArrayList<ChannelType>();

    /**
     * The LoginInfo to save for this login; a guest keeps its account as the guest account.
     */
    public LoginInfo toLoginInfo() {
        // Only a GUEST result gets its account as guestAccount; for any other channel null is
        // passed, and LoginRequest.save may then carry over the stored one.
        return new LoginInfo.Builder(uid, token, userName, account, channelType, displayName, boundTypes)
                .setGuestAccount(channelType == ChannelType.GUEST ? account : null)
                .build();
    }
}
