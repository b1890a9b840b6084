/*
 * Loader callbacks for the native enriched call log. onCreateLoader queries the full-info call
 * table. onLoadFinished stores the resulting cursor in the fragment's nativeCursor field, then
 * either lets the fragment build the list or shows the cursor directly. onLoaderReset detaches the
 * cursor from the adapter.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

final class CallLogLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final CallLogFragment fragment;

    CallLogLoaderCallbacks(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // With no selection, every row comes back; sorting by new and then date puts rows flagged
        // new first, each group newest first.
        return new CursorLoader(fragment.getActivity(), EnrichedCallLog.Calls.FullInfo.CONTENT_URI, EnrichedCallLog.Calls.FullInfo.DEFAULT_PROJECTION, null, null, "new DESC , date DESC");
    }
    @Override
    public final void onLoadFinished(@NonNull Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        Timber.v("On Load Call Log Finished - id=%1$d", Integer.valueOf(loader.getId()));
        // The cursor is stored before either branch runs, so showCallLogList can read it from the
        // fragment.
        fragment.nativeCursor = cursor;
        // When IP calls are supported, the fragment builds the list itself; otherwise the native
        // cursor alone feeds the adapter and the loading wheel is hidden.
        if (fragment.ipCallSupported) {
            fragment.showCallLogList();
        } else {
            fragment.callLogAdapter.swapCursor(fragment.nativeCursor);
            ViewUtils.setVisibilityIfChanged(fragment.loadingWheel, View.GONE);
        }
    }

    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
        Timber.v("On Load Call Log Reset - id=%1$d", Integer.valueOf(loader.getId()));
        // The loader is about to release its cursor, so the adapter must drop its reference first.
        fragment.callLogAdapter.swapCursor((Cursor) null);
    }
}
