/*
 * Connects the favourites loader to FavouritesFragment: each new loader is a FavouritesLoader over
 * the fragment's store. Each delivered list goes to the adapter and decides whether the title and
 * list are visible. The callbacks read the fragment's fields directly, so those fields must be set
 * before the loader starts.
 */
package com.meldalio.joyn.contacts.favourites.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.meldalio.rcslib.core.api.contacts.favorites.Favourite;
import com.meldalio.rcslib.core.api.contacts.favorites.FavouritesLoader;

import java.util.List;

final class FavouritesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Favourite>> {
    /**
     * The time in ms at which the last loader was created.
     */
    long loadStartTime;
    final FavouritesFragment fragment;


    FavouritesLoaderCallbacks(FavouritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader<List<Favourite>> onCreateLoader(int id, Bundle args) {
        loadStartTime = System.currentTimeMillis();
        // fragment.favouritesStore must already be set, which onCreateView does before it starts
        // the loader.
        return new FavouritesLoader(fragment.getActivity(), fragment.favouritesStore);
    }

    @Override
    public final void onLoadFinished(Loader<List<Favourite>> favouriteLoader, List<Favourite> favourites) {
        fragment.adapter.updateFavourites(favourites);
        // An empty list hides both the title and the list; any favourite shows them.
        boolean hasFavourites = !favourites.isEmpty();
        fragment.favouritesTitle.setVisibility(hasFavourites ? View.VISIBLE : View.GONE);
        fragment.favouritesList.setVisibility(hasFavourites ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing is released on reset, so the adapter keeps its last list.
     */
    @Override
    public final void onLoaderReset(Loader<List<Favourite>> loader) {

    }
}
