/*
 * Computes MD5 hex digests; GameWebServer uses it for ClientSign checks and pay signs.
 */
package com.happyPlay.sdk.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Rsa {

    //小写十六进制MD5
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 16 bytes as unsigned, and %032x restores leading
            // zeros it would drop, so the result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
