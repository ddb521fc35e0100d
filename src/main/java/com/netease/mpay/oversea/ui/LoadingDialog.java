/*
 * Shows a one-off confirmation dialog and reports the player's choice through Callback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;

/**
 * Tells a guest that its login is about to be saved without storage permission; the callback gets
 * true for OK, false for Cancel.
 */
public class LoadingDialog {
    public interface Callback {
        void onResult(boolean result);
    }

    public static void show(Activity activity, final Callback callback) {
        // Not cancelable, so Back or a tap outside cannot close it: the dialog ends only through a
        // button, both buttons also close it, and the callback is called exactly once.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.netease_mpay_oversea__login_storage_hint)
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__login_storage_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onResult runs on the main thread, where dialog clicks arrive.
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(R.string.netease_mpay_oversea__login_storage_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }
}
