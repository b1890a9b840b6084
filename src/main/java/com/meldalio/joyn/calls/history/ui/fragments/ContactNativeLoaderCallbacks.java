/*
 * Loader callbacks for the contact-filtered native call log, sorted new calls first and then by
 * date. The search text from the loader arguments goes to ContactNativeCursorLoader. When IP calls
 * are supported, the result waits to be merged with the filtered IP cursor; otherwise it is shown
 * directly.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;

import timber.log.Timber;

final class ContactNativeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final CallLogFragment fragment;

    ContactNativeLoaderCallbacks(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String contactFilter = (args != null) ? args.getString("extraContactFilter") : null;
        return new ContactNativeCursorLoader(this, fragment.getActivity(), EnrichedCallLog.Calls.FullInfo.CONTENT_URI, EnrichedCallLog.Calls.FullInfo.DEFAULT_PROJECTION, "new DESC , date DESC", contactFilter);
    }

    @Override public final void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        Timber.d("On Load Call Log by Contact Finished - id=%1$d", loader.getId());

        fragment.filteredNativeCursor = cursor;
        // ipCallSupported is read on each finished load, matching whether restartLoaders also
        // started the filtered IP loader.
        if (fragment.ipCallSupported) {
            // When ip calls are supported - combine result of the two loaders
            CallLogFragment.showMergedFilteredCallLogs(fragment);
            return;
        }
        fragment.callLogAdapter.swapCursor(fragment.filteredNativeCursor);
    }

    @Override public final void onLoaderReset(Loader loader) {
        Timber.d("On Load Call Log by Contact Reset - id=%1$d", loader.getId());
        // A reset empties the list regardless of the filtered IP cursor.
        fragment.callLogAdapter.swapCursor(null);
    }
}
