/*
 * The constructor fills the link request's form fields, and parse turns the server's answer into a
 * ChannelLoginResponse.
 */
package com.netease.mpay.oversea.auth.api.request;

import com.netease.mpay.oversea.api.auth.parser.LoginResultParser;
import com.netease.mpay.oversea.auth.api.model.ChannelLoginResponse;
import com.netease.mpay.oversea.common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links a channel to the account uid: POST /link with uid, app_id, app_key and channel (its code).
 * The server answers {"account":..,"display_name":..,"bound_channels":[N,..]}.
 */
public class ChannelLoginRequest extends ApiRequest<ChannelLoginResponse> {

    public ChannelLoginRequest(String uid, String appId, String appKey, int channelCode) {
        super("/link");
        params.put("uid", uid);
        params.put("app_id", appId);
        params.put("app_key", appKey);
        params.put("channel", String.valueOf(channelCode));
    }

    @Override
    public ChannelLoginResponse parse(String body) throws JSONException {
        // getJSONArray makes bound_channels required, so a missing array throws JSONException,
        // while a missing account or display_name just becomes null.
        JSONObject object = new JSONObject(body);
        return new ChannelLoginResponse(LoginResultParser.parseChannels(object.getJSONArray("bound_channels")),
                object.optString("account", null), object.optString("display_name", null));
    }
}
