/*
 * Helpers that give a skin's AssetManager Resources matching the app's screen, and that find the
 * skin's optional font.
 */
package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * Builds the resources and the font of a skin.
 */
public class SkinFactory {
    static final String FONT_ASSET = "fonts/netease_mpay_oversea__font.ttf";

    /**
     * Resources over the skin's assets, with the base resources' display metrics and configuration.
     */
    public static SkinResources createResources(Resources base, AssetManager assets) {
        return new SkinResources(base, assets, base.getDisplayMetrics(), base.getConfiguration());
    }

    /**
     * The skin font from the given assets, or null when they hold none.
     */
    public static Typeface loadTypeface(AssetManager assets) {
        try {
            // Opening and closing the asset first turns a missing font into an exception caught
            // below; any failure gives null.
            assets.open(FONT_ASSET).close();
            return Typeface.createFromAsset(assets, FONT_ASSET);
        } catch (Exception e) {
            return null;
        }
    }
}
