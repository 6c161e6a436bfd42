/*
 * Small helpers for null checks, equality, containment, number parsing and JSON detection.
 */
package com.lk.sdk.ut;

import org.json.JSONObject;

/**
 * Null-safe string helpers. Numbers that don't parse give 0.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only null or zero length counts as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    public static boolean isNoEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEquals(String str1, String str2) {
        // Two nulls are equal; null and an empty string are not.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean isContains(String src, String part) {
        return src != null && part != null && src.contains(part);
    }

    public static int toInt(String str) {
        try {
            // Trims first, so " 42 " gives 42; null, an empty string, "4.5" or a value outside the
            // int range all land in the catch and give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True only for a JSON object, the form the config parse expects.
     */
    public static boolean isJson(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            // A JSON array such as [1] fails here, so the result is false.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
