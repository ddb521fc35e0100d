/*
 * Small helpers for a runtime permission check, a timestamp for file names and formatting a string
 * resource.
 */
package com.netease.mpay.oversea.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false without asking the system.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the activity may write to external storage.
     */
    public static boolean hasPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static String timestamp() {
        // Year, month and day, an underscore, then 24-hour time, all zero-padded; Locale.US keeps
        // the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getString(Context context, int resId, Object... args) {
        // args fill the format specifiers of the string resource.
        return context.getString(resId, args);
    }
}
