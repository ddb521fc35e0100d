/*
 * The one request kind, LOGIN, that LoginData carries to MpayActivity.
 */
package com.netease.mpay.oversea.api;

/**
 * The kind of request the game sends to MpayActivity.
 */
public enum RequestType {
    LOGIN
}
