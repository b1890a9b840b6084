package com.meldalio.rcslib.core.api.contacts.favorites;

import android.content.Context;

/**
 * Opens the favourites store; the caller closes it.
 */
public final class FavouritesStoreFactory {

    private FavouritesStoreFactory() {
    }

    public static FavouritesStore create(Context context) {
        return new FavouritesStore(context);
    }
}
