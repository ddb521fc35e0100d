/*
 * Keeps one LoginInfo per store as a JSON string under a single key, in a private
 * SharedPreferences file named after the store. open rereads that string; getLoginInfo opens
 * lazily, then returns the cached object. Save and clear update the cache at once, while apply
 * writes to disk in the background. A missing or unreadable entry always comes back as an empty
 * LoginInfo, never null.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.api.auth.parser.LoginResultParser;
import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads and writes the login info that the device keeps for one store (a game id).
 */
public class LoginInfoBuilder {
    private static final String KEY = "login_info";

    private final SharedPreferences preferences;
    private LoginInfo loginInfo;

    public LoginInfoBuilder(Context context, String store) {
        // A null store gives a file named with "null".
        preferences = context.getSharedPreferences("netease_mpay_oversea__" + store, Context.MODE_PRIVATE);
    }

    public LoginInfoBuilder open() {
        loginInfo = read(preferences.getString(KEY, null));
        return this;
    }

    /**
     * The saved login info, or an empty one with channel UNKNOWN.
     */
    public LoginInfo getLoginInfo() {
        if (loginInfo == null) {
            open();
        }
        // The same object comes back until the next open, save or clear, so changes to it are seen
        // by later calls but are not stored.
        return loginInfo;
    }

    public void saveLoginInfo(LoginInfo info) {
        loginInfo = info;
        preferences.edit().putString(KEY, write(info)).apply();
    }

    public void clearLoginInfo() {
        loginInfo = new LoginInfo();
        preferences.edit().remove(KEY).apply();
    }

    private static LoginInfo read(String json) {
        if (json == null) {
            return new LoginInfo();
        }
        try {
            JSONObject o = new JSONObject(json);
            ArrayList<ChannelType> bound = LoginResultParser.parseChannels(o.optJSONArray("bound"));
            // A missing "bound" gives null, and the Builder then keeps its empty list. A missing
            // channel falls back to UNKNOWN's own code, and an unlisted code also maps to UNKNOWN.
            LoginInfo info = new LoginInfo.Builder(o.optString("uid", null), o.optString("token", null),
                    o.optString("account_name", null), o.optString("account", null),
                    ChannelType.fromCode(o.optInt("channel", ChannelType.UNKNOWN.getCode())),
                    o.optString("display_name", null), bound)
                    .setGuestAccount(o.optString("guest_account", null))
                    .setRefreshable(o.optBoolean("refreshable"))
                    .build();
            // The Builder has no setter for the channel token, so it is set on the built object.
            info.channelToken = o.optString("channel_token", null);
            return info;
        } catch (JSONException e) {
            Logger.log(e);
            return new LoginInfo();
        }
    }

    private static String write(LoginInfo info) {
        try {
            JSONArray bound = new JSONArray();
            for (ChannelType type : info.boundTypes) {
                bound.put(type.getCode());
            }
            // org.json's put with a null value removes the key, so null fields are left out and
            // read brings them back as null.
            return new JSONObject().put("uid", info.uid).put("token", info.token)
                    .put("account_name", info.accountName).put("account", info.account)
                    .put("channel", info.channelType.getCode()).put("display_name", info.displayName)
                    .put("bound", bound).put("guest_account", info.guestAccount)
                    .put("refreshable", info.refreshable).put("channel_token", info.channelToken).toString();
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number, and neither occurs here.
            throw new IllegalStateException(e);
        }
    }
}
