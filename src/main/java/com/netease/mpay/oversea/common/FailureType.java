/*
 * A mutable code-and-message pair; both fields are public and can change after construction.
 */
package com.netease.mpay.oversea.common;

/**
 * Why a server request failed: the server's error code (or a RequestException code) and its message.
 */
public class FailureType {
    public int code;
    public String message;

    public FailureType(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
