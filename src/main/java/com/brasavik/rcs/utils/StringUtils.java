package com.brasavik.rcs.utils;

import java.nio.charset.Charset;

/**
 * String utility functions
 */
public class StringUtils {

    /**
     * UTF-8 charset
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Is the string null or empty
     *
     * @param s String
     * @return true when null or of length 0
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Does the string contain the other one, ignoring case
     *
     * @param s String to search in
     * @param part String to find
     * @return false when either is null
     */
    public static boolean containsIgnoreCase(String s, String part) {
        if (s == null || part == null) {
            return false;
        }
        return s.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Decodes UTF-8 bytes into a string
     *
     * @param b Bytes
     * @return String or null for null bytes
     */
    public static String encodeUTF8(byte[] b) {
        if (b == null) {
            return null;
        }
        return new String(b, UTF8);
    }

    /**
     * Escapes the five XML special characters
     *
     * @param s String
     * @return Escaped string, or null for null
     */
    public static String encodeXML(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Turns the XML entities written by encodeXML back into their characters. "&amp;" is replaced
     * last, so "&amp;lt;" gives "&lt;" and not "<".
     *
     * @param s String
     * @return Decoded string, or null for null
     */
    public static String decodeXML(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /**
     * Joins the values with a separator, e.g. {1, 2} and "," give "1,2"
     */
    public static String join(int[] values, String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(values[i]);
        }
        return out.toString();
    }

    /**
     * Debug string of an object handling a session: its class name, its identity and the session
     * ID, e.g. "ImageSessionHandler@1b2c3d[sessionId=abc]"
     */
    public static String generateSessionDebugString(Object handler, String sessionId) {
        return handler.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(handler))
                + "[sessionId=" + sessionId + "]";
    }
}
