/*
 * Maps each channel to a fixed int code. fromCode scans all values in order, and any code not
 * listed comes back as UNKNOWN.
 */
package com.netease.mpay.oversea.data.model;

/**
 * The login channels. The code is what the server and the stored login info carry; the name is
 * what the channel list JSON carries.
 */
public enum ChannelType {
    UNKNOWN(-1), TOKEN(0), GUEST(1), GOOGLE(2), FACEBOOK(3), TWITTER(4), LINE(5), WECHAT(6), AMAZON(7),
    LINE_GAME(8), STEAM(9), PSN(10), DMM(11), INHERIT(12), MORE(13);

    private final int code;

    ChannelType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        // Names are the constant names in lower case, so LINE_GAME gives "line_game".
        return name().toLowerCase();
    }

    /**
     * The login type the game sees in its User.
     */
    public int getLoginType() {
        // The login type is the same number as the code, for example 8 for LINE_GAME.
        return code;
    }

    public static ChannelType fromCode(int code) {
        for (ChannelType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
