/*
 * Keeps at most one progress dialog: show closes any earlier one before opening a new,
 * uncancelable one for the given activity, and dismiss closes it and forgets it.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.netease.mpay.oversea.R;

/**
 * The one progress dialog shown while the SDK waits for the server. Call on the main thread.
 */
public class LoadingWidget {
    private static final LoadingWidget INSTANCE = new LoadingWidget();
    private ProgressDialog dialog;

    public static LoadingWidget getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.netease_mpay_oversea__login_loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a second dismiss, or the dismiss inside show, does nothing.
            dialog = null;
        }
    }
}
