/*
 * Immutable text for one image; SaveImageTask draws code, info and suffix in that order and skips
 * any that is null or empty.
 */
package com.netease.mpay.oversea.task;

/**
 * What a saved migration-code image shows: the code, the user id and a line under them.
 */
public class ImageContent {
    public final String code;
    public final String info;
    public final String suffix;

    public ImageContent(String code, String info, String suffix) {
        this.code = code;
        this.info = info;
        this.suffix = suffix;
    }
}
