/*
 * TOAST and DIALOG are the two choices, and LoginError's short constructor picks DIALOG.
 */
package com.netease.mpay.oversea.base;

/**
 * How the game is asked to show an error to the player.
 */
public enum DisplayMode {
    TOAST, DIALOG
}
