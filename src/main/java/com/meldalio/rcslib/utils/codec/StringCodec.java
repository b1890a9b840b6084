package com.meldalio.rcslib.utils.codec;

/**
 * Placeholder for the codec of the strings that the code hides from a reader. Their decoding is not part of this
 * build: decode hands the text on as it is, so its one caller (the web access key in WebAccessManager) runs with
 * the hidden text itself.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text) {
        return text;
    }
}
