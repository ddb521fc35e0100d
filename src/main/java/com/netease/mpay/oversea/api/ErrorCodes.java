/*
 * Error codes the game's callback receives, plus the mapping from login-page codes.
 */
package com.netease.mpay.oversea.api;

/**
 * The error codes the game's callback gets.
 */
public class ErrorCodes {
    public static final int LOGIN_CANCEL = 1;
    public static final int LOGIN_FAILED = 2;
    /**
     * The saved login is no longer valid: the player has to log in again.
     */
    public static final int LOGIN_EXPIRED = 3;

    /**
     * The game's code for a code the login page reports (100: the login has expired).
     */
    public static int convert(int pageCode) {
        // Only 100 maps to LOGIN_EXPIRED. Any other page code, 0 included, becomes LOGIN_FAILED,
        // and LOGIN_CANCEL is never returned here.
        return pageCode == 100 ? LOGIN_EXPIRED : LOGIN_FAILED;
    }
}
