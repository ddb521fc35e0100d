/*
 * The one concrete form field; it adds nothing to RequestParamBase.
 */
package com.netease.mpay.oversea.common.param;

public class RequestParam extends RequestParamBase {
    public RequestParam(String name, String value) {
        super(name, value);
    }
}
