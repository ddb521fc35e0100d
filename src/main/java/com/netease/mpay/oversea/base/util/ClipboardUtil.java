/*
 * Copies plain text to the system clipboard and turns every failure into a logged false.
 */
package com.netease.mpay.oversea.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * Puts the text on the clipboard; false when that fails.
     */
    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is null; a null context or a missing clipboard service lands in the
            // catch below and returns false.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }
}
