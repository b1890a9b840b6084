/*
 * Loads the call history through a CursorLoader and hands each result cursor to the activity's
 * history adapter, which also switches between the list and its empty view.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.brasavik.rcs.provider.ipcall.IPCallData;

final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
    final VideoCallHistoryActivity activity;

    HistoryLoaderCallbacks(final VideoCallHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // No selection is given, so every row the distinct URI returns is loaded, newest first by
        // _date.
        return new CursorLoader(
                activity.getActivity(),
                IPCallData.getContentDistinctUri(activity.getApplicationContext()),
                IPCallData.DEFAULT_PROJECTION,
                null,
                null,
                "_date DESC");
    }

    @Override
    public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
    {
        activity.historyAdapter.swapCursor(data);
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        // Clearing the adapter's cursor here keeps it from reading a cursor the loader is about to
        // close.
        activity.historyAdapter.swapCursor(null);
    }
}
