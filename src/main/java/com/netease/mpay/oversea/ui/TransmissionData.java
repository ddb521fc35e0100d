/*
 * The request the game puts into MpayActivity's Intent as one Serializable extra under KEY,
 * carrying the request type and the callback id ResultHandler.register returned. putInto writes it
 * and LoginData.from reads it back.
 */
package com.netease.mpay.oversea.ui;

import android.content.Intent;

import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.data.model.ChannelType;

import java.io.Serializable;

/**
 * What the game hands MpayActivity through its Intent: the request and the id of the callback that gets its result.
 */
public abstract class TransmissionData implements Serializable {

    public static final String KEY = "netease_mpay_oversea__transmission_data";

    public RequestType requestType;
    private final int callbackId;

    protected TransmissionData(RequestType requestType, int callbackId) {
        this.requestType = requestType;
        this.callbackId = callbackId;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public Intent putInto(Intent intent) {
        // putExtra returns the same intent, so calls can be chained.
        return intent.putExtra(KEY, this);
    }

    public static class LoginData extends TransmissionData {
        public ChannelType channel;

        public LoginData(RequestType requestType, ChannelType channel, int callbackId) {
            super(requestType, callbackId);
            this.channel = channel;
        }

        public static LoginData from(Intent intent) {
            // Null when the intent has no such extra; an extra of another type fails the cast.
            return (LoginData) intent.getSerializableExtra(KEY);
        }
    }
}
