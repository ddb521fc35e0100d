/*
 * Subclasses give a path and fill params; ApiClient sends the params after game_id in insertion
 * order, and a null from parse becomes BAD_RESPONSE.
 */
package com.netease.mpay.oversea.common;

import org.json.JSONException;

import java.util.LinkedHashMap;

/**
 * A request to the login server: the path under its address, the form fields (a later put replaces
 * an earlier one of the same name) and how a 200 answer becomes T (null for a bad answer).
 */
public abstract class ApiRequest<T> {
    public final String path;
    /**
     * Putting a name again keeps its first position; names are sent unencoded.
     */
    public final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    protected ApiRequest(String path) {
        this.path = path;
    }

    public abstract T parse(String body) throws JSONException;
}
