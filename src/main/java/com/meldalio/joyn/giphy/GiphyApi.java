/*
 * Retrofit interface for Giphy's trending and search GIF endpoints. A shared Retrofit client uses
 * a Gson converter to turn the JSON replies into GiphySearchResponse.
 */
package com.meldalio.joyn.giphy;

import com.google.gson.Gson;
import com.meldalio.joyn.giphy.model.GiphySearchResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiphyApi {
    @GET("trending")
    Call<GiphySearchResponse> getGiphyTrendingGifs(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("rating") String rating);

    @GET("search")
    Call<GiphySearchResponse> getGiphySearchGifs(@Query("api_key") String apiKey, @Query("q") String query, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang);

    /**
     * The base URL ends in a slash, so the relative paths resolve to /v1/gifs/trending and
     * /v1/gifs/search. The client is built once, when the interface is first initialized.
     */
    Retrofit RETROFIT_CLIENT = new Retrofit.Builder().baseUrl("https://api.giphy.com/v1/gifs/").addConverterFactory(GsonConverterFactory.create(new Gson())).build();
}
