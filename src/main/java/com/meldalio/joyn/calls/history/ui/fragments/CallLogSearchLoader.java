/*
 * CursorLoader subclass that runs the provider query in the background and keeps only rows whose
 * searchable name or display number contains the query. Matching rows are added to an in-memory
 * MatrixCursor built with the fragment's projection. The source cursor is closed once it has been
 * read. Names are looked up through the fragment reached via the parent callbacks.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.brasavik.rcs.provider.ipcall.IPCall;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.regex.Pattern;

/**
 * Loader that filters call log entries in memory by display name or number.
 */
final class CallLogSearchLoader extends CursorLoader {
    /**
     * Used only to reach its fragment for the name lookup.
     */
    final ContactIpCallLoaderCallbacks parent;

    final String query;


    CallLogSearchLoader(ContactIpCallLoaderCallbacks contactIpCallLoaderCallbacks, Context context, Uri uri, String[] projection, String sortOrder, String query) {
        super(context, uri, projection, null, null, sortOrder);
        this.parent = contactIpCallLoaderCallbacks;

        this.query = query;
    }


    @Override
    public final Cursor loadInBackground() {
        // A blank query returns this empty cursor without querying the provider.
        final MatrixCursor out = new MatrixCursor(CallLogFragment.projection);

        if (!StringUtils2.isBlank((CharSequence) query)) {
            final Cursor in = super.loadInBackground();
            if (in != null) {
                // Quoting makes the query literal text, so "a.b" matches the substring "a.b" but
                // not "axb"; matching ignores case, including non-ASCII letters.
                final Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
                while (in.moveToNext()) {
                    final IPCall.LogEntry row = IPCall.parseCursor(in);
                    final String number = row.getDisplayNumber();

                    // find() is a substring test: the query "55" matches the number "+4455123"
                    // through the number branch.
                    if (pattern.matcher(CallLogFragment.getSearchableName(parent.fragment, number)).find() ||
                            pattern.matcher(number).find()) {
                        out.addRow(row.toArray());
                    }
                }

                // Every kept row has already been added to out, so the source cursor is no longer
                // needed.
                in.close();
            }
        }

        return out;
    }
}
