/*
 * Forces the activity into sensor landscape, letting either landscape side follow the device,
 * whatever its current orientation.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Keeps a landscape game's login page in landscape.
 */
public class OrientationHelper {

    public static OrientationHelper create(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return new OrientationHelper();
    }
}
