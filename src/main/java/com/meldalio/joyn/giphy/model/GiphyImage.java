/*
 * Gson model of one image rendition: its URL and its pixel size. A missing width or height leaves
 * 0, and a missing url leaves null.
 */
package com.meldalio.joyn.giphy.model;

public final class GiphyImage {
    @com.google.gson.annotations.SerializedName("url")
    @com.google.gson.annotations.Expose
    private String url;
    @com.google.gson.annotations.SerializedName("width")
    @com.google.gson.annotations.Expose
    private int width;
    @com.google.gson.annotations.SerializedName("height")
    @com.google.gson.annotations.Expose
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
