/*
 * Links a game's callback to the activity that serves its request. register stores the callback in
 * a process-wide map and returns a fresh id, which travels in the request's data; dispatch removes
 * the callback under that id, calls it, and then finishes the activity it was built with.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.api.RequestType;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.base.LoginError;

import java.util.HashMap;

/**
 * Keeps the callbacks the game registers, and hands a request's result to the callback registered under the request's
 * id, then ends the activity that served the request. Each callback gets one result.
 */
public class ResultHandler {

    public interface Callback {
        void onResult(Result result);
    }

    public static class Result {
        public final RequestType requestType;
        public final LoginResult loginResult;
        public final LoginError error;

        public Result(RequestType requestType, LoginResult loginResult) {
            this(requestType, loginResult, null);
        }

        public Result(RequestType requestType, LoginError error) {
            this(requestType, null, error);
        }

        private Result(RequestType requestType, LoginResult loginResult, LoginError error) {
            this.requestType = requestType;
            this.loginResult = loginResult;
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }
    }

    /**
     * Static, so every handler and activity in the process shares it; register and take lock the
     * class to guard it.
     */
    private static final HashMap<Integer, Callback> callbacks = new HashMap<>();
    /**
     * Ids start at 1 and count up by one per register.
     */
    private static int nextId = 1;

    /**
     * Returns the id the game puts into the request's data.
     */
    public static synchronized int register(Callback callback) {
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    private static synchronized Callback take(int callbackId) {
        return callbacks.remove(callbackId);
    }

    private final Activity activity;

    public ResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(Result result, int callbackId) {
        // take removes the entry, so a second dispatch for the same id, or an unknown id, finds
        // nothing and only finishes the activity.
        Callback callback = take(callbackId);
        if (callback != null) {
            callback.onResult(result);
        }
        activity.finish();
    }
}
