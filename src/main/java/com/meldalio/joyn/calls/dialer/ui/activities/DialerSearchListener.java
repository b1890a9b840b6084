/*
 * Forwards search-view events to the activity: back closes the dialer, and each query change goes
 * to updateQuery.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import com.meldalio.joyn.calls.dialer.ui.widget.DialerSearchView;

final class DialerSearchListener implements DialerSearchView.SearchListener {

    final DialerActivity activity;

    DialerSearchListener(DialerActivity activity_in) {
        super();
        activity = activity_in;
    }

    @Override
    public final void onBack() {
        activity.finish();
    }

    @Override
    public final void onQueryChanged(String query) {
        activity.updateQuery(query);
    }

}
