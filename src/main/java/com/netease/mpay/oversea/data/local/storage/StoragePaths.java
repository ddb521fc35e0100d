/*
 * Returns a path only; nothing here creates the folder, and SaveImageTask makes it when it is
 * missing.
 */
package com.netease.mpay.oversea.data.local.storage;

import android.os.Environment;

/**
 * Where the SDK keeps files the player sees.
 */
public class StoragePaths {

    /**
     * The folder of saved images (migration codes): the device's shared Pictures folder.
     */
    public static String getImageDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
