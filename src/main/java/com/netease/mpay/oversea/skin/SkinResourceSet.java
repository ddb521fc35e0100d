/*
 * A plain holder of one skin's Resources, AssetManager, theme, path, package name and typeface;
 * after release, isValid reports false.
 */
package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * The resources of one skin: the app's own (the base skin) or those of a skin archive.
 */
public class SkinResourceSet {
    public Resources resources;
    public AssetManager assets;
    public Resources.Theme theme;
    public String path;
    public String packageName;
    public Typeface typeface;

    /**
     * A set can serve resources while it holds resources, assets and a package name.
     */
    public boolean isValid() {
        return resources != null && assets != null && !TextUtils.isEmpty(packageName);
    }

    /**
     * Closes the assets of a skin archive; the set is invalid afterwards.
     */
    public void release() {
        if (assets != null) {
            assets.close();
        }
        // path and packageName are kept, but with resources and assets null, isValid is false.
        resources = null;
        assets = null;
        theme = null;
        typeface = null;
    }
}
