/*
 * Gson model of a GIF's images object; only the fixed_width rendition is mapped, and the other
 * keys are ignored.
 */
package com.meldalio.joyn.giphy.model;

public final class GiphyImages {
    @com.google.gson.annotations.SerializedName("fixed_width")
    @com.google.gson.annotations.Expose
    private GiphyImage fixedWidth;

    public final GiphyImage getFixedWidth() {
        return this.fixedWidth;
    }
}
