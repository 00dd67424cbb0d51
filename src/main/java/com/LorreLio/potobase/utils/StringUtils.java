/*
 * True for null, empty or whitespace-only text such as "  ".
 */
package com.LorreLio.potobase.utils;

/**
 * String Utility
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
