/*
 * Loads a list of GIF items from the Giphy API off the main thread as a support AsyncTaskLoader. A
 * blank search tag requests trending GIFs and any other tag runs a search. The Retrofit call runs
 * synchronously inside loadInBackground, and each GiphyGif in the response becomes a GiphyGifItem
 * whose height is rewritten through ViewUtils.dpToPx. Every failure path yields an empty list,
 * never null.
 */
package com.meldalio.joyn.messaging.sharemenu;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.meldalio.joyn.giphy.GiphyApi;
import com.meldalio.joyn.giphy.model.GiphyGif;
import com.meldalio.joyn.giphy.model.GiphySearchResponse;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public final class GiphyLoader extends AsyncTaskLoader<List<GifItem>> {

    private Context context;
    private GiphyApi giphyApi;
    private String searchTag;

    public GiphyLoader(final Context context, final String searchTag) {
        super(context);

        this.context = context;
        this.searchTag = searchTag;

        // The Retrofit service is created once per loader, from the shared RETROFIT_CLIENT.
        giphyApi = GiphyApi.RETROFIT_CLIENT.create(GiphyApi.class);
    }

    @Override
    public List<GifItem> loadInBackground() {
        return fetchGifs();
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh request every time loading starts, so a previously delivered result is
        // not reused.
        forceLoad();
    }

    private List<GifItem> fetchGifs() {
        List<GifItem> gifList = new ArrayList<>();

        retrofit2.Call<GiphySearchResponse> call;
        // Only the search request sends the language of the device's default Locale.
        if (StringUtils2.isBlank(searchTag)) {
            Timber.d("Giphy will get trending gifs");
            call = giphyApi.getGiphyTrendingGifs("YOUR_GIPHY_API_KEY", 24, "Y");
        } else {
            Timber.d("Giphy will do a search with the tag: %1s", searchTag);
            call = giphyApi
                    .getGiphySearchGifs("YOUR_GIPHY_API_KEY", searchTag, 24, 0, "Y",
                            Locale.getDefault().getLanguage());
        }

        // The request runs only when NetworkUtils2.isNetworkUnknown returns true; otherwise the
        // empty list is returned without any call.
        if (NetworkUtils2.isNetworkUnknown(context)) {
            try {
                // execute() blocks this worker thread until the response arrives or an IOException
                // is thrown.
                Response<GiphySearchResponse> response = call.execute();

                if (response.isSuccessful()) {
                    // Request successful
                    Timber.v("Giphy request successful");
                    gifList = toGifItems(response.body());
                } else {
                    // Request not successful
                    Timber.v("Giphy request not successful");
                }

            } catch (IOException e) {
                Timber.d(e, "Giphy request not successful");
            }
        }

        return gifList;
    }

    private List<GifItem> toGifItems(GiphySearchResponse response) {
        List<GifItem> gifs = new ArrayList<>();

        for (GiphyGif gif : response.getData()) {
            GifItem item = new GiphyGifItem(gif);
            item.setHeight(ViewUtils.dpToPx(context, (float) item.getHeight()));
            gifs.add(item);
        }

        return gifs;
    }

}
