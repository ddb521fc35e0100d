/*
 * Turns the login server's JSON answer into a LoginResult, and its parseChannels is also used by
 * ChannelLoginRequest for bound_channels.
 */
package com.netease.mpay.oversea.api.auth.parser;

import android.text.TextUtils;

import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.data.model.ChannelType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the login JSON:
 * {"uid":..,"token":..,"display_name":..,"user_name":..,"account":..,"channel":N,"login_channel":N,"bound_channels":[N,..]}
 */
public class LoginResultParser {

    /** Null when the answer is not JSON or lacks the uid or token. */
    public static LoginResult parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            LoginResult result = new LoginResult();
            result.uid = object.optString("uid");
            result.token = object.optString("token");
            // optString returns an empty string for a missing key, so a missing uid or token and
            // an empty one are rejected alike.
            if (TextUtils.isEmpty(result.uid) || TextUtils.isEmpty(result.token)) {
                return null;
            }
            // The null fallback keeps absent text fields null instead of empty.
            result.displayName = object.optString("display_name", null);
            result.userName = object.optString("user_name", null);
            result.account = object.optString("account", null);
            // A missing channel becomes -1, which goes through ChannelType.fromCode like any other
            // code.
            result.channelType = ChannelType.fromCode(object.optInt("channel", -1));
            result.loginChannel = object.optInt("login_channel", -1);
            result.boundTypes = parseChannels(object.optJSONArray("bound_channels"));
            return result;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Channel codes to channel types; empty for none. */
    public static ArrayList<ChannelType> parseChannels(JSONArray codes) throws JSONException {
        ArrayList<ChannelType> types = new ArrayList<ChannelType>();
        // The null check sits in the loop condition, so a missing array gives an empty list.
        // getInt throws JSONException for a non-numeric element, which fails the whole parse.
        for (int i = 0; codes != null && i < codes.length(); i++) {
            types.add(ChannelType.fromCode(codes.getInt(i)));
        }
        return types;
    }
}
