/*
 * Wraps a player message as an object to show later: the Factory builds alert and toast variants
 * that capture their arguments and build a fresh dialog or toast on each show(), so showing one
 * twice displays it twice.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * A message for the player, shown by show().
 */
public abstract class Tips {

    public abstract void show();

    public static class Factory {

        /**
         * A dialog with the message and one button, which closes it and then calls the listener (if any).
         */
        public static Tips alert(final Activity activity, final String message, final String button,
                                 final DialogInterface.OnClickListener listener) {
            return new Tips() {
                @Override
                public void show() {
                    // A null listener only closes the dialog; Back also closes it, since the
                    // builder's dialog is cancelable by default, and then the listener is not
                    // called.
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, listener).show();
                }
            };
        }

        public static Tips toast(final Context context, final String message) {
            return new Tips() {
                @Override
                public void show() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            };
        }
    }
}
