/*
 * Runs the store's favourites query off the main thread and keeps the last list it got. Each start
 * hands that cached list back at once and reloads if the address book changed meanwhile or nothing
 * is cached yet. The observer is registered on the first start and unregistered only on reset.
 * Changes seen while stopped are picked up at the next start.
 */
package com.meldalio.rcslib.core.api.contacts.favorites;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the favourites from the store in the background, and loads them again when the address
 * book changes while the loader is started.
 */
public final class FavouritesLoader extends AsyncTaskLoader<List<Favourite>> {

    private final FavouritesStore store;

    /**
     * Built on the main looper so onChange runs on the main thread, as the Loader calls
     * onContentChanged expects.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    private List<Favourite> favourites;

    private boolean observing;

    public FavouritesLoader(Context context, FavouritesStore store) {
        super(context);
        this.store = store;
    }

    @Override
    public List<Favourite> loadInBackground() {
        return store.getFavourites();
    }

    @Override
    public void deliverResult(List<Favourite> data) {
        // Cached even while stopped, so the next start can deliver it without a query.
        favourites = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true, observer);
            observing = true;
        }
        if (favourites != null) {
            deliverResult(favourites);
        }
        // takeContentChanged reports a change the observer saw while the loader was stopped.
        if (takeContentChanged() || favourites == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Dropping the cache makes the next start run a fresh load rather than hand back stale
        // data.
        favourites = null;
        if (observing) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
    }
}
