/*
 * Gson model of a Giphy list reply that maps only its data array to GiphyGif objects.
 */
package com.meldalio.joyn.giphy.model;

import java.util.ArrayList;
import java.util.List;

public final class GiphySearchResponse {
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private List<GiphyGif> data = new ArrayList<>();

    public final List<GiphyGif> getData() {
        return this.data;
    }
}
