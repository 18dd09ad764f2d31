/*
 * Wraps android.util.Base64. encode writes a slice of bytes with NO_WRAP, so the output has no
 * line breaks, and decode turns a malformed-input IllegalArgumentException into a checked
 * IOException.
 */
package com.calbenia.util;

import java.io.IOException;

/**
 * Standard Base64 without line breaks, as the server encodes its entries.
 */
public class Base64 {

    public static String encode(byte[] data, int offset, int length) {
        return android.util.Base64.encodeToString(data, offset, length, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) throws IOException {
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64", e);
        }
    }
}
