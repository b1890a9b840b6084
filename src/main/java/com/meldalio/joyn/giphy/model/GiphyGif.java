/*
 * Gson model of one GIF entry, holding its slug and its images object; a key missing from the JSON
 * leaves its field null.
 */
package com.meldalio.joyn.giphy.model;

public final class GiphyGif {
    @com.google.gson.annotations.SerializedName("slug")
    @com.google.gson.annotations.Expose
    private String slug;
    @com.google.gson.annotations.SerializedName("images")
    @com.google.gson.annotations.Expose
    private GiphyImages images;

    public final String getSlug() {
        return this.slug;
    }

    public final GiphyImages getImages() {
        return this.images;
    }
}
