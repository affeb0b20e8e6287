package com.ixriza.sdk.user.base.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password encoding the account requests carry: no plain password leaves the device, and the
 * server compares the encoded values it is sent.
 */
public class PwdUtil {
    private static final String SALT = "ixriza-sdk:";

    /**
     * The password salted with the SDK's salt and hashed with SHA-256, as 64 lowercase hex
     * digits; null is taken as an empty password.
     */
    public static String encryptSDKPwd(String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((SALT + (pwd == null ? "" : pwd)).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }
}
