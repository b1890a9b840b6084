package com.meldalio.joyn.giphy.model;

import java.util.ArrayList;
import java.util.List;

public final class GiphySearchResponse {
    @com.google.b.a.c_2(a = "data")
    @com.google.b.a.a_2
    private List<GiphyGif> data = new ArrayList<>();

    public final List<GiphyGif> getData() {
        return this.data;
    }
}
