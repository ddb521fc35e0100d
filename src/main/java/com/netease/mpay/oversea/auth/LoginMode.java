package com.netease.mpay.oversea.auth;

/**
 * Why a login is sent; the server gets it as the "mode" field (lower-case name).
 */
public enum LoginMode {
    /** Renews a session the device already holds. */
    REFRESH
}
