/*
 * Holds two strings, first and second, stored in constructor order without any checks.
 */
package com.meldalio.rcslib.core.transfer;

public final class TextPair {

    public final String first;

    public final String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
