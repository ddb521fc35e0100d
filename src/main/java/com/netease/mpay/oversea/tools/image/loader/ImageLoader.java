/*
 * Reads an image from a URL, scales it to exactly the asked size, and keeps the result in a small
 * shared cache keyed by key and size.
 */
package com.netease.mpay.oversea.tools.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.netease.mpay.oversea.base.util.Logger;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from an address (http, https or file) at a given size, keeping the loaded ones
 * under their key.
 */
public class ImageLoader {
    /**
     * Default sizing counts entries, so at most 32 bitmaps are kept, shared by every caller, and
     * the least recently used is dropped first.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(32);

    /**
     * Returns null when the image can't be read.
     */
    public static Bitmap loadBitmap(Context context, String key, String url, int width, int height) {
        // One key at two sizes is cached twice, e.g. avatar@64x64 and avatar@128x128.
        String cacheKey = key + "@" + width + "x" + height;
        Bitmap cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        if (url == null || width <= 0 || height <= 0) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Stretches to width by height without keeping the aspect ratio; true turns on
            // filtering.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            cache.put(cacheKey, scaled);
            return scaled;
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }
}
