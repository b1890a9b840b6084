package com.meldalio.joyn.giphy.model;

/**
 * One result entry. Both fields stay null when the source has no such key.
 */
public final class GiphyGif {
    @com.google.b.a.c_2(a = "slug")
    @com.google.b.a.a_2
    private String slug;
    @com.google.b.a.c_2(a = "images")
    @com.google.b.a.a_2
    private GiphyImages images;

    public final String getSlug() {
        return this.slug;
    }

    public final GiphyImages getImages() {
        return this.images;
    }
}
