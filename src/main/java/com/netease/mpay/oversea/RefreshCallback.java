/*
 * Lets the game tell a refreshed user, a failed refresh and a refused session apart.
 */
package com.netease.mpay.oversea;

/**
 * The outcome of AccountRefresher.refresh, on the main thread.
 */
public interface RefreshCallback {
    void onSuccess(User user);

    void onFailure();

    /** The server refused the saved session. */
    void onLogout();
}
