// Stand-in for the crash handler library com.netease.androidcrashhandler (the called members only):
// what the reports tell about the device, from android.os.Build.
package com.netease.androidcrashhandler;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }
}
