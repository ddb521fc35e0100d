/*
 * Helpers for bitmap drawables and titles. adjust walks a view tree depth first and sets each
 * BitmapDrawable background or ImageView image to draw at the display density; other drawables and
 * missing ones are left as they are.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapDrawables {

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        // Built with the context's resources, so the drawable starts at their density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Fits the bitmap drawables of the whole window to the activity's display density.
     */
    public static void adjust(Activity activity) {
        adjust(activity, activity.getWindow().getDecorView());
    }

    /**
     * Fits the bitmap drawables of the view tree, backgrounds and images, to the activity's
     * display density.
     */
    public static void adjust(Activity activity, View view) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        fit(view.getBackground(), metrics);
        if (view instanceof ImageView) {
            fit(((ImageView) view).getDrawable(), metrics);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so one call on the decor view covers the whole window.
            for (int i = 0; i < group.getChildCount(); i++) {
                adjust(activity, group.getChildAt(i));
            }
        }
    }

    private static void fit(Drawable drawable, DisplayMetrics metrics) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTargetDensity(metrics);
        }
    }

    /**
     * The page title for the title bar: "" for none.
     */
    public static String formatTitle(String title) {
        // Null gives "" and surrounding whitespace goes, e.g. "  Login " becomes "Login".
        return title == null ? "" : title.trim();
    }
}
