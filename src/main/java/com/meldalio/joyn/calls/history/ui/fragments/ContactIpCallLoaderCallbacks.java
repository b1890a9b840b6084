/*
 * Loader callbacks for the contact-filtered IP call log. A search loader is created over the IP
 * call provider, sorted new calls first and then by date, using the search text from the loader
 * arguments. Each result is stored as the fragment's filtered IP cursor and merged with the
 * filtered native cursor once both are present and open.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.brasavik.rcs.provider.ipcall.IPCallData;

import timber.log.Timber;

final class ContactIpCallLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final CallLogFragment fragment;

    ContactIpCallLoaderCallbacks(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no arguments, the filter passed on is null.
        String contactFilter = (args != null) ? args.getString("extraContactFilter") : null;
        return new CallLogSearchLoader(this, fragment.getActivity(), IPCallData.getContentUri(fragment.getContext()), IPCallData.DEFAULT_PROJECTION, "new DESC , _date DESC", contactFilter);
    }

    @Override public final void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        Timber.d("On Load IP Call Log by Contact Finished - id=%1$d", loader.getId());

        fragment.filteredIpCursor = cursor;
        CallLogFragment.showMergedFilteredCallLogs(fragment);
    }

    @Override public final void onLoaderReset(@NonNull Loader loader) {
        Timber.d("On Load IP Call Log by Contact Reset - id=%1$d", loader.getId());
        // A reset empties the list even if the filtered native cursor is still valid.
        fragment.callLogAdapter.swapCursor(null);
    }
}
