/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as 64 lowercase hex characters, wrapping
 * any checked exception in a RuntimeException.
 */
package com.ixtevel.sdk.utils;

import android.support.annotation.NonNull;

import java.security.MessageDigest;

public class CryptoUtils {
    @NonNull
    public static String sha256(@NonNull String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] hash = digest.digest(s.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();

            for (byte aHash : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff"). A value like
                // 10 gives "a", which is padded to "0a".
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) {
                    hexString.append('0');
                }

                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
