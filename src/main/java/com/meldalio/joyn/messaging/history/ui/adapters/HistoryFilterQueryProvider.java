/*
 * Filters the adapter's current history cursor by a search string: the query is lowercased and
 * passed, together with a filter the adapter builds from that same string, to
 * SearchResultCursor.search.
 */
package com.meldalio.joyn.messaging.history.ui.adapters;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.meldalio.joyn.common.ui.widget.SearchResultCursor;

final class HistoryFilterQueryProvider implements FilterQueryProvider {

    HistoryFilterQueryProvider(HistoryAdapter historyAdapter) {
        this.adapter = historyAdapter;
    }

    @Override
    public final Cursor runQuery(CharSequence c) {
        Cursor historyCursor = adapter.getCursor();
        // A null constraint is treated as an empty query.
        if (c == null) {
            c = "";
        }

        // With no cursor, or a closed one, no search runs and null is returned.
        if (historyCursor == null || historyCursor.isClosed()) {
            return null;
        }
        String lowerCaseQuery = c.toString().toLowerCase();
        return SearchResultCursor.search(historyCursor, lowerCaseQuery, adapter.buildFilter(lowerCaseQuery));
    }

    final HistoryAdapter adapter;

}
