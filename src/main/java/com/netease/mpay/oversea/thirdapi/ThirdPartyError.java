/*
 * Carries a failure type and, optionally, a numeric code that wrapError folds into the failure
 * message.
 */
package com.netease.mpay.oversea.thirdapi;

/**
 * Why a sign-in provider gave no credential.
 */
public class ThirdPartyError {
    public enum Type {
        LOGIN_FAILED, LOGIN_CANCEL
    }

    public Type type;
    public int code;

    /**
     * code stays 0 with this constructor.
     */
    public ThirdPartyError(Type type) {
        this.type = type;
    }

    public ThirdPartyError(Type type, int code) {
        this.type = type;
        this.code = code;
    }
}
