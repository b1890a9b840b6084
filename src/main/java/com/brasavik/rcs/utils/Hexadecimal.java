package com.brasavik.rcs.utils;

/**
 * Hexadecimal encoding of bytes
 */
public class Hexadecimal {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes bytes as two hex digits each, e.g. {0x0A, (byte) 0xFF} gives "0AFF"
     */
    public static String byteArrayToHexString(byte[] in) {
        char[] out = new char[in.length * 2];
        for (int i = 0; i < in.length; i++) {
            out[2 * i] = DIGITS[(in[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[in[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Decodes a string of hex digit pairs, upper or lower case
     *
     * @throws IllegalArgumentException on an odd length or a non hex digit
     */
    public static byte[] hexStringToByteArray(String in) {
        if (in.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string");
        }
        byte[] out = new byte[in.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(in.charAt(2 * i), 16);
            int lo = Character.digit(in.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Invalid hex string");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
