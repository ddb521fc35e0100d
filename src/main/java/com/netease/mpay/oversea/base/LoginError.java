/*
 * An immutable error value: every field is final and is set once by the full constructor, which
 * the short one delegates to.
 */
package com.netease.mpay.oversea.base;

/**
 * An error the game's callback gets: an ErrorCodes code, the message for the player and how to show it.
 */
public class LoginError {
    public final int code;
    public final String message;
    public final DisplayMode displayMode;
    public final String title;
    public final Throwable cause;

    public LoginError(int code, String message) {
        // The two-argument form always shows a dialog, with no title and no cause.
        this(code, message, DisplayMode.DIALOG, null, null);
    }

    public LoginError(int code, String message, DisplayMode displayMode, String title, Throwable cause) {
        this.code = code;
        this.message = message;
        this.displayMode = displayMode;
        this.title = title;
        this.cause = cause;
    }
}
