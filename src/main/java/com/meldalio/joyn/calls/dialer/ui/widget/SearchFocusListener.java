/*
 * Ties the keyboard to focus on the search field: gaining focus posts a request to show the
 * keyboard, and losing it calls ViewUtils.hideKeyboardAndFocus on the same field.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final DialerSearchView searchView;

    SearchFocusListener(DialerSearchView view) {
        this.searchView = view;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) ViewUtils.postShowKeyboard(searchView.searchText);
        else ViewUtils.hideKeyboardAndFocus(searchView.searchText, null);
    }
}
