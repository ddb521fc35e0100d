/*
 * Holds the parsed answer to a channel link in final fields behind getters;
 * ChannelLoginRequest.parse builds it. getBoundChannels returns the list itself, so a caller's
 * change to that list changes this object.
 */
package com.netease.mpay.oversea.auth.api.model;

import com.netease.mpay.oversea.data.model.ChannelType;

import java.util.ArrayList;

/**
 * The server's answer to linking a channel: the account's channels after the link, its account and
 * display name.
 */
public class ChannelLoginResponse {
    private final ArrayList<ChannelType> boundChannels;
    private final String account;
    private final String displayName;

    public ChannelLoginResponse(ArrayList<ChannelType> boundChannels, String account, String displayName) {
        this.boundChannels = boundChannels;
        this.account = account;
        this.displayName = displayName;
    }

    public ArrayList<ChannelType> getBoundChannels() {
        return boundChannels;
    }

    public String getAccount() {
        return account;
    }

    public String getDisplayName() {
        return displayName;
    }
}
