package com.ixriza.sdk.component.util;

/**
 * String checks.
 */
public class StringUtil {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
