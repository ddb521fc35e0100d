/*
 * A mutable record of one account, built through Builder, which fills a single LoginInfo in place
 * and returns that very object from build. The constructor sets the identity fields and bound
 * channels, and the setters, copyFrom and withChannel add the rest. channelType is never null from
 * the Builder, and boundTypes starts as an empty list.
 */
package com.netease.mpay.oversea.data.model;

import java.util.ArrayList;

/**
 * The account of a login as the SDK keeps it on the device.
 */
public class LoginInfo {
    public String uid;
    public String token;
    public String accountName;
    public String account;
    public ChannelType channelType = ChannelType.UNKNOWN;
    public String displayName;
    public ArrayList<ChannelType> boundTypes = new ArrayList<>();
    public String guestAccount;
    public boolean refreshable;
    public String channelToken;

    public static class Builder {
        private final LoginInfo info = new LoginInfo();

        public Builder(String uid, String token, String accountName, String account, ChannelType channelType,
                       String displayName, ArrayList<ChannelType> boundTypes) {
            info.uid = uid;
            info.token = token;
            info.accountName = accountName;
            info.account = account;
            info.channelType = channelType == null ? ChannelType.UNKNOWN : channelType;
            info.displayName = displayName;
            // The caller's list is kept by reference, not copied.
            if (boundTypes != null) {
                info.boundTypes = boundTypes;
            }
        }

        public Builder setGuestAccount(String guestAccount) {
            info.guestAccount = guestAccount;
            return this;
        }

        public Builder setRefreshable(boolean refreshable) {
            info.refreshable = refreshable;
            return this;
        }

        /**
         * Takes from the old info what the constructor does not set.
         */
        public Builder copyFrom(LoginInfo old) {
            // A null old info leaves these three fields at their defaults or at earlier setter
            // values.
            if (old != null) {
                info.guestAccount = old.guestAccount;
                info.refreshable = old.refreshable;
                info.channelToken = old.channelToken;
            }
            return this;
        }

        /**
         * The linked channel joins the bound channels when they lack it; the login's channel stays.
         */
        public Builder withChannel(ChannelType type) {
            if (!info.boundTypes.contains(type)) {
                // Copying first leaves the list given to the constructor unchanged; [GOOGLE] with
                // FACEBOOK becomes [GOOGLE, FACEBOOK], while GOOGLE again changes nothing.
                info.boundTypes = new ArrayList<>(info.boundTypes);
                info.boundTypes.add(type);
            }
            return this;
        }

        public LoginInfo build() {
            // A setter called after build still changes the returned object.
            return info;
        }
    }
}
