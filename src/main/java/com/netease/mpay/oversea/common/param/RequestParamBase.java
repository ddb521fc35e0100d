/*
 * A name-value pair fixed at construction; the constructor is protected, so only subclasses create
 * one.
 */
package com.netease.mpay.oversea.common.param;

/**
 * One form field of a server request.
 */
public abstract class RequestParamBase {
    public final String name;
    public final String value;

    protected RequestParamBase(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
