/*
 * Stand-in for the maker's utility library's StringUtils: the one call made here.
 */
package com.bytedance.common.utility;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
