/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters,
 * two per byte.
 */
package com.sellarel.feifeinote.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /**
     * @return 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String stringMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte to 0..255, so -1 prints as "ff" rather
                // than a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected at run time.
            throw new IllegalStateException(e);
        }
    }
}
