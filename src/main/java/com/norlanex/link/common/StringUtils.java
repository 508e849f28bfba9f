/*
 * Tells whether a string has any non-whitespace content, treating null as blank.
 */
package com.norlanex.link.common;

public class StringUtils {

    /**
     * @return true for null, the empty string or white space only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
