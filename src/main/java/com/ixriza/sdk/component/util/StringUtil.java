package com.ixriza.sdk.component.util;

/**
 * String checks and the filling of texts.
 */
public class StringUtil {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The text with its "%s" replaced by the value (null by ""), e.g. a hint naming the email a
     * code was sent to.
     */
    public static String documentReplace(String text, String value) {
        return text.replace("%s", value == null ? "" : value);
    }
}
