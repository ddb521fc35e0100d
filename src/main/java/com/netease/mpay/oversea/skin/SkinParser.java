/*
 * Produces SkinResourceSets. The base set wraps the context's own resources, assets and theme. A
 * skin pack gets, in order, an AssetManager over the archive, Resources built on it, a theme from
 * those Resources and an optional font, because each step uses the one before it. Reflection
 * failures in openAssets propagate out of getSkinPack.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Reads the base skin from a context and a skin pack from the archive at path.
 */
public class SkinParser {
    private final Context context;
    private final String path;

    public SkinParser(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public SkinResourceSet getBaseSkin() {
        SkinResourceSet base = new SkinResourceSet();
        base.resources = context.getResources();
        base.assets = context.getAssets();
        base.theme = context.getTheme();
        // The base skin has an empty path and no typeface.
        base.path = "";
        base.packageName = context.getPackageName();
        return base;
    }

    /**
     * The skin of the archive, or null when SkinPackageInfo does not accept it.
     */
    public SkinResourceSet getSkinPack() throws Exception {
        SkinPackageInfo info = new SkinPackageInfo(context, path);
        // SkinPackageInfo decides compatibility, and on refusal nothing is opened.
        if (!info.isCompatibleSkin(path)) {
            return null;
        }
        SkinResourceSet skin = new SkinResourceSet();
        skin.assets = openAssets(path);
        skin.resources = SkinFactory.createResources(context.getResources(), skin.assets);
        skin.theme = skin.resources.newTheme();
        skin.path = path;
        skin.packageName = info.getPackageName();
        skin.typeface = SkinFactory.loadTypeface(skin.assets);
        return skin;
    }

    /**
     * An AssetManager over the archive; its constructor and addAssetPath are hidden from apps.
     */
    static AssetManager openAssets(String path) throws Exception {
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
        return assets;
    }
}
