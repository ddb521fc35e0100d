/*
 * A plain mutable model of the login setup. Channels are held three ways, as an ordered list, a
 * map by type and a list of types, and addChannel keeps the three together. Other fields default
 * to requiring login and allowing the default login with no agreement, with an empty account
 * config and login style. flags is read one bit at a time through BitFlags.isSet.
 */
package com.netease.mpay.oversea.config.model;

import com.netease.mpay.oversea.data.model.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login config: which channels the login offers, in which order, and how they look.
 */
public class LoginConfig {

    public static class ChannelStyle {
        public boolean showIcon;
        /**
         * The icon image's address.
         */
        public String icon;
        public String hint;
        public String title;
        /**
         * "#RRGGBB", "#AARRGGBB" or a colour name.
         */
        public String color;
    }

    public static class ChannelConfig {
        public ChannelType type;
        public boolean enabled;
        public ChannelStyle style;
        public String link;
        public ArrayList<String> options;
        public String mode;

        /**
         * Only type and enabled come from here; style, link, options and mode stay null until set.
         */
        public ChannelConfig(ChannelType type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }
    }

    /**
     * How the account may be bound to other channels.
     */
    public static class AccountConfig {
        public boolean bindRequired;
        /**
         * Starts empty rather than null.
         */
        public ArrayList<ChannelType> bindTypes = new ArrayList<>();
    }

    public static class LoginStyle {
        public String logo;
        public String background;
    }

    public boolean customIconEnabled;
    public HashMap<ChannelType, ChannelConfig> channelMap = new HashMap<>();
    public ArrayList<ChannelConfig> channelList = new ArrayList<>();
    public ArrayList<ChannelType> channelTypes = new ArrayList<>();
    public ArrayList<String> channelWhitelist = new ArrayList<>();
    public ArrayList<String> channelBlacklist = new ArrayList<>();
    public AccountConfig accountConfig = new AccountConfig();
    public boolean loginRequired = true;
    public boolean directLogin;
    public boolean defaultLogin = true;
    public boolean agreementRequired;
    public LoginStyle loginStyle = new LoginStyle();
    /**
     * 2 is the tablet layout.
     */
    public int layoutMode;
    /**
     * The bits of BitFlags.
     */
    public int flags;

    /**
     * Adding a type twice puts it twice in channelList and channelTypes, while channelMap keeps
     * only the newer config; returns this for chaining.
     */
    public LoginConfig addChannel(ChannelConfig channel) {
        channelList.add(channel);
        channelMap.put(channel.type, channel);
        channelTypes.add(channel.type);
        return this;
    }

    /**
     * Usable when at least one channel is enabled.
     */
    public boolean isUsable() {
        // An empty list, or one with every channel disabled, is not usable.
        for (ChannelConfig channel : channelList) {
            if (channel.enabled) {
                return true;
            }
        }
        return false;
    }
}
