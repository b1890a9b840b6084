/*
 * Loader callbacks for the IP call log, the counterpart of CallLogLoaderCallbacks. The loaded
 * cursor is stored in the fragment's ipCursor field. In SIM-agnostic mode the IP log is the whole
 * list and goes straight to the adapter. Otherwise the fragment's showCallLogList builds the list,
 * and it can read both the native and the IP cursors from the fragment.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.brasavik.rcs.provider.ipcall.IPCallData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

final class IpCallLogLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final CallLogFragment fragment;

    IpCallLogLoaderCallbacks(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The content URI is derived from the fragment's context; the sort puts new entries first,
        // then newest by _date.
        return new CursorLoader(fragment.getActivity(), IPCallData.getContentUri(fragment.getContext()), IPCallData.DEFAULT_PROJECTION, null, null, "new DESC , _date DESC");
    }
    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        Timber.v("On Load IpCall Log Finished - id=%1$d", Integer.valueOf(loader.getId()));
        fragment.ipCursor = cursor;
        // The early return means showCallLogList never runs in this mode and the loading wheel is
        // hidden here instead.
        if (RcsSettings.getInstance().isSimAgnosticMode()) {
            fragment.callLogAdapter.swapCursor(fragment.ipCursor);
            ViewUtils.setVisibilityIfChanged(fragment.loadingWheel, View.GONE);
            return;
        }
        fragment.showCallLogList();
    }

    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
        Timber.v("On Load IP Call Log Reset - id=%1$d", Integer.valueOf(loader.getId()));
        // The cursor is detached before the loader releases it, as in the native log callbacks.
        fragment.callLogAdapter.swapCursor((Cursor) null);
    }
}
