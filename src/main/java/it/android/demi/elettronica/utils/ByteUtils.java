/*
 * Passes data through unchanged: byte arrays come back as given, strings as their bytes in the
 * platform default charset, and flags are ignored.
 */
package it.android.demi.elettronica.utils;

/**
 * The code hides some of its own strings behind decode(). This build decodes nothing: the bytes
 * come back as they were given.
 */
public class ByteUtils {

    public static byte[] decode(byte[] input, int flags) {
        return input;
    }

    public static byte[] decode(String input, int flags) {
        return input.getBytes();
    }
}
