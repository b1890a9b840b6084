package com.meldalio.joyn.giphy;

import com.google.b.j;
import com.meldalio.joyn.giphy.model.GiphySearchResponse;

import e.a.a.a_2;
import e.b.f_2;
import e.b.t;
import e.b_2;
import e.q;

/**
 * Both endpoints are relative paths, resolved against the base URL of RETROFIT_CLIENT.
 */
public interface GiphyApi {
    @f_2(a = "trending")
    b_2<GiphySearchResponse> getGiphyTrendingGifs(@t(a = "api_key") String apiKey, @t(a = "limit") int limit, @t(a = "rating") String rating);

    @f_2(a = "search")
    b_2<GiphySearchResponse> getGiphySearchGifs(@t(a = "api_key") String apiKey, @t(a = "q") String query, @t(a = "limit") int limit, @t(a = "offset") int offset, @t(a = "rating") String rating, @t(a = "lang") String lang);

    /**
     * The trailing slash makes "trending" and "search" resolve under /v1/gifs/; without it the
     * "gifs" segment would be replaced.
     */
    q RETROFIT_CLIENT = new q.a_2().a("https://api.giphy.com/v1/gifs/").a(a_2.a(new j())).a();
}
