package com.ixriza.sdk.core.util;

/**
 * The decoding of texts the SDK keeps encoded. No text is kept encoded here: the input comes back
 * as it is.
 */
public class DecryptUtil {

    public static String decrypt(String text) {
        return text;
    }
}
