/*
 * NETWORK_ERROR and BAD_RESPONSE are raised by ApiClient itself. Any other code is the server's
 * error code or, when the error body is not usable JSON, the HTTP status, so both 1001 and 500 can
 * appear here.
 */
package com.netease.mpay.oversea.common;

/**
 * A login-server request that failed: the server's error answer, or one of the codes below.
 */
public class RequestException extends Exception {
    /** The server could not be reached. */
    public static final int NETWORK_ERROR = -1;
    /** The server answered 200 with something that is not the expected answer. */
    public static final int BAD_RESPONSE = -2;
    /** The server refused the session (a token it did not issue): the user must log in again. */
    public static final int SESSION_INVALID = 1001;
    /** The account has no usable role in this game. */
    public static final int ROLE_ERROR = 1004;

    public final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }
}
