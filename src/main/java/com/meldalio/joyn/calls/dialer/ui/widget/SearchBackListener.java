/*
 * Forwards a tap on the back button to the search view's SearchListener; when no listener is set,
 * the tap does nothing.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class SearchBackListener implements View.OnClickListener {
    final DialerSearchView searchView;

    SearchBackListener(DialerSearchView view) {
        this.searchView = view;
    }

    @Override
    public final void onClick(View view) {
        if (searchView.listener != null) {
            searchView.listener.onBack();
        }
    }
}
