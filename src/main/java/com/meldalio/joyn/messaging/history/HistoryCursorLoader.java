/*
 * CursorLoader over a fixed uri, projection and selection, with no selection arguments or sort
 * order. It tracks whether a load was canceled and whether a reload was requested, and
 * onStartLoading forces a fresh load only when both flags are set.
 */
package com.meldalio.joyn.messaging.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public final class HistoryCursorLoader extends CursorLoader {
    private boolean canceled;
    private boolean reloadRequested;

    public HistoryCursorLoader(Context context, Uri uri, String[] projection, String selection) {
        super(context, uri, projection, selection, null, null);
    }

    public final void requestReload() {
        // The flag stays set until a later start finds a cancellation too.
        reloadRequested = true;
    }

    @Override
    public final void onCanceled(Cursor cursor) {
        // Recorded before the superclass handles the cursor, so the next start can see that a load
        // was canceled.
        canceled = true;
        super.onCanceled(cursor);
    }

    @Override
    protected final void onStartLoading() {
        // Force a new load only when a reload was requested after a cancellation
        if (canceled && reloadRequested) {
            forceLoad();
            reloadRequested = false;
            canceled = false;
        }
        super.onStartLoading();
    }
}
