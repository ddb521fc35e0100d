/*
 * Resources subclass that serves ids whose top byte, taken as id >> 24, is at least 0x7F from its
 * own skin assets, and hands every other id to the base Resources it was built with. getBoolean
 * and getString first translate the id through SkinManager.mapResourceId, so a host-app id reaches
 * the same-named skin entry. The other overrides pass the id unchanged.
 */
package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class SkinResources extends Resources {
    /**
     * Package id used by app resources, and the threshold for serving an id from the skin assets.
     */
    private final int skinFlag = 0x7F;
    private Resources baseResources;

    public SkinResources(Resources base, AssetManager assets, DisplayMetrics metrics,
                         Configuration config) {
        super(assets, metrics, config);
        baseResources = base;
    }

    @Override
    public boolean getBoolean(int id) {
        int type = id >> 24;
        if (type >= skinFlag) {
            return super.getBoolean(SkinManager.getInstance().mapResourceId(id));
        } else {
            return baseResources.getBoolean(id);
        }
    }

    @Override
    public Drawable getDrawable(int id) {
        int type = id >> 24;
        if (type >= skinFlag) {
            // Any failure loading a skin drawable gives null rather than an exception.
            try {
                return super.getDrawable(id);
            } catch (Exception e) {
                return null;
            }
        } else {
            // Id 0 never names a resource, so it gives null without asking the base resources.
            if (id == 0) {
                return null;
            }
            return baseResources.getDrawable(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Resources.Theme theme) {
        int type = id >> 24;
        if (type >= skinFlag) {
            try {
                return super.getDrawable(id, theme);
            } catch (Exception e) {
                return null;
            }
        } else {
            return baseResources.getDrawable(id, theme);
        }
    }

    @Override
    public int getInteger(int id) {
        int type = id >> 24;
        if (type >= skinFlag) {
            return super.getInteger(id);
        } else {
            return baseResources.getInteger(id);
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) {
        int type = id >> 24;
        if (type >= skinFlag) {
            return super.getLayout(id);
        } else {
            return baseResources.getLayout(id);
        }
    }

    @Override
    public String getString(int id) {
        int type = id >> 24;
        if (type >= skinFlag) {
            return super.getString(SkinManager.getInstance().mapResourceId(id));
        } else {
            return baseResources.getString(id);
        }
    }
}
