/*
 * Checks strings for null or blank, and also treats the literal null and 0 as empty.
 */
package com.lk.sdk.ui;

public class StringUtil {
    public static boolean isEmptyOrNull(String str) {
        if (str == null || str.trim().length() <= 0 || str.trim().toLowerCase().equals("null") || str.trim().equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyOrZero(String str) {
        // The 0 match is exact, so " 0 " is not treated as empty.
        if (isEmptyOrNull(str) || "0".equals(str)) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmptyOrNull(str);
    }

    /**
     * Returns the text before the first dot, so "12.5" gives "12".
     */
    public static String subStr(String text){
       return text.split("\\.")[0];
    }
}
