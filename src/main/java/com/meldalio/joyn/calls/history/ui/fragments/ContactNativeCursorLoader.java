/*
 * Loads the whole enriched native call log in the background, then keeps only rows whose contact
 * name or display number contains the search text. Kept rows are copied into an in-memory cursor
 * with the same columns. The parent callbacks supply the fragment used to resolve each number to a
 * searchable name. The query itself has no selection, so all filtering happens row by row in
 * loadInBackground.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.calls.CallLogEntry;

import java.util.regex.Pattern;

final class ContactNativeCursorLoader extends CursorLoader {
    final ContactNativeLoaderCallbacks parentCallbacks;
    final String contactFilter;

    ContactNativeCursorLoader(ContactNativeLoaderCallbacks parentCallbacks, Context context, Uri contentUri, String[] projection, String sortOrder, String contactFilter) {
        // Selection and selection arguments are null, so the query returns every row in the given
        // sort order.
        super(context, contentUri, projection, null, null, sortOrder);
        this.parentCallbacks = parentCallbacks;
        this.contactFilter = contactFilter;
    }

    @Override public final Cursor loadInBackground() {
        // Starts empty, so a null query result yields an empty cursor instead of null.
        MatrixCursor matrixCursor = new MatrixCursor(EnrichedCallLog.Calls.FullInfo.DEFAULT_PROJECTION);
        Cursor cursor = super.loadInBackground();

        if (cursor != null) {
            // Flags 2, 32 and 64 are CASE_INSENSITIVE, DOTALL and UNICODE_CASE, and quoting makes
            // the text match literally. Example: filter "ann" matches "Joanna", and filter "1.2"
            // matches "1.2" but not "132".
            Pattern compile = Pattern.compile(Pattern.quote(contactFilter), 2 | 32 | 64);
            while (cursor.moveToNext()) {
                CallLogEntry callLogEntry = new CallLogEntry(cursor, RcsApplication.getRcsComponent().getCallLogContext());
                String number = callLogEntry.getDisplayNumber();

                // A known contact yields its display name and any other number yields its
                // formatted form, so the filter is tried against that text and against the display
                // number.
                String text = CallLogFragment.getSearchableName(parentCallbacks.fragment, number);

                if (compile.matcher(text).find() || compile.matcher(number).find()) {
                    // Indexes follow DEFAULT_PROJECTION order. Booleans are stored as 1 or 0, and
                    // an absent location, picture or video is stored as null.
                    Object[] row = new Object[EnrichedCallLog.Calls.FullInfo.DEFAULT_PROJECTION.length];
                    row[0] = callLogEntry.getId();
                    row[1] = callLogEntry.getNumber();
                    row[2] = callLogEntry.getDirection();
                    row[6] = callLogEntry.getDuration();
                    row[3] = callLogEntry.isMissed() ? 1 : 0;
                    row[4] = callLogEntry.isRejected() ? 1 : 0;
                    row[5] = callLogEntry.isNew() ? 1 : 0;
                    row[7] = callLogEntry.getDate();
                    row[8] = callLogEntry.getSetupInfoId();
                    row[9] = callLogEntry.isImportant() ? 1 : 0;
                    row[10] = callLogEntry.getText();
                    Location location = callLogEntry.getLocation();
                    String videoPath = null;
                    row[11] = location != null ? Double.valueOf(callLogEntry.getLocation().getLatitude()) : null;
                    row[12] = callLogEntry.getLocation() != null ? Double.valueOf(callLogEntry.getLocation().getLongitude()) : null;
                    row[13] = callLogEntry.getSnapshotId();
                    row[14] = callLogEntry.getPictureFile() != null ? callLogEntry.getPictureFile().getPath() : null;
                    row[15] = callLogEntry.getSubject();
                    row[16] = callLogEntry.getUnansweredInfoId();
                    row[17] = callLogEntry.getNote();
                    row[18] = callLogEntry.getNoteId();
                    if (callLogEntry.getVideoFile() != null) {
                        videoPath = callLogEntry.getVideoFile().getPath();
                    }
                    row[19] = videoPath;
                    row[20] = callLogEntry.hasInCallShares() ? 1 : 0;
                    row[21] = callLogEntry.getDisplayNumber();
                    matrixCursor.addRow(row);
                }
            }
            // The source cursor is closed here; only the copy reaches the loader's caller.
            cursor.close();
        }
        return matrixCursor;
    }
}
