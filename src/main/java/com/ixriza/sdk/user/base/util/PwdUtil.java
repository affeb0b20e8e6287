package com.ixriza.sdk.user.base.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords as the account protocol carries them: never the text typed, but its SHA-256 digest in
 * hex, which the server keeps and compares.
 */
public final class PwdUtil {

    private PwdUtil() {
    }

    /** null for null. */
    public static String encryptSDKPwd(String pwd) {
        if (pwd == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
