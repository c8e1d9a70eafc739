/*
 * Computes a SHA-1 digest of a byte array and returns it as a lowercase hex string, two characters
 * per byte.
 */
package it.android.demi.elettronica.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * Writes the high nibble of each byte and then its low nibble, so the byte 0xAB gives "ab".
     * The >>> on a sign-extended byte is masked with 0xf, which keeps only the top four bits of
     * the byte.
     */
    private static String toHex(byte[] buffer) {
        StringBuffer strbuf = new StringBuffer();

        for (int j = 0; j < buffer.length; j++) {
            int value = (buffer[j] >>> 4) & 0xf;
            for (int i = 0; i < 2; i++) {
                if (0 <= value && value <= 9) {
                    strbuf.append((char) (value + '0'));
                } else {
                    strbuf.append((char) (value + 'a' - 10));
                }
                value = buffer[j] & 0xf;
            }
        }

        return strbuf.toString();
    }

    public static String sha1Hex(byte[] data) {
        MessageDigest md = null;
        byte[] sha1 = null;

        try {
            // Resets before digesting so the result covers only the data passed in.
            md = MessageDigest.getInstance("SHA-1");

            md.reset();
            sha1 = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return toHex(sha1);
    }
}
