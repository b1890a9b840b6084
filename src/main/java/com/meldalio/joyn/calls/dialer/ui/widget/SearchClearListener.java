/*
 * Empties the search text; SearchTextWatcher then reports an empty query unless the text was
 * already empty.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class SearchClearListener implements View.OnClickListener {
    final DialerSearchView searchView;

    SearchClearListener(DialerSearchView view) {
        this.searchView = view;
    }

    @Override
    public final void onClick(View view) {
        searchView.searchText.setText("");
    }
}
