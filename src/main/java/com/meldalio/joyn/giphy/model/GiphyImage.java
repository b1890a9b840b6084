package com.meldalio.joyn.giphy.model;

/**
 * Width and height are primitives, so they read 0 when not set, while url reads null.
 */
public final class GiphyImage {
    @com.google.b.a.c_2(a = "url")
    @com.google.b.a.a_2
    private String url;
    @com.google.b.a.c_2(a = "width")
    @com.google.b.a.a_2
    private int width;
    @com.google.b.a.c_2(a = "height")
    @com.google.b.a.a_2
    private int height;

    public final String getUrl() {
        return this.url;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
