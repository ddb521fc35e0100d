/*
 * A thin wrapper over android.util.Log under one fixed tag; String.valueOf turns a null message
 * into "null".
 */
package com.netease.mpay.oversea.base.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "mpay_oversea";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void log(String tag, String msg) {
        // The sub-tag is appended, so "net" logs under "mpay_oversea_net".
        Log.d(TAG + "_" + tag, String.valueOf(msg));
    }
}
