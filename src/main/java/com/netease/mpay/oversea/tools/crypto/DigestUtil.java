/*
 * Hashes bytes with MD5 and renders bytes as lowercase hex.
 */
package com.netease.mpay.oversea.tools.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static byte[] digest(byte[] data) {
        try {
            // Always 16 bytes, so toHex of the result gives 32 characters.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps a negative byte from widening: -1 prints as ff, not ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
