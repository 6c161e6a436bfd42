/*
 * Converts a string to Base64 text; null input gives an empty string instead of throwing.
 */
package com.lk.sdk.ut;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    /**
     * UTF-8 bytes in standard Base64 with no line breaks, so the result can go into a URL
     * parameter as it is.
     */
    public static String encodeBase64(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
