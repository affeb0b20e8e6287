package com.ixriza.sdk.billing.internal.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Light obfuscation of the ids a purchase carries to the store.
 */
public final class CryptUtil {

    private CryptUtil() {
    }

    /**
     * XORs the UTF-8 bytes of text with key and gives them in Base64; null gives "".
     */
    public static String xorEncryptWithBase64(String text, int key) {
        if (text == null) {
            return "";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
