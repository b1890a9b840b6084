package com.meldalio.joyn.giphy.model;

/**
 * Holds only the fixed_width rendition; getFixedWidth() returns null when it was not set.
 */
public final class GiphyImages {
    @com.google.b.a.c_2(a = "fixed_width")
    @com.google.b.a.a_2
    private GiphyImage fixedWidth;

    public final GiphyImage getFixedWidth() {
        return this.fixedWidth;
    }
}
