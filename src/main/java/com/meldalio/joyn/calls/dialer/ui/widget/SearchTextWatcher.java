/*
 * Reports a query change only when the text really differs: beforeTextChanged saves the old text
 * in the search view's lastText, and onTextChanged compares against it.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final DialerSearchView searchView;

    SearchTextWatcher(DialerSearchView view) {
        this.searchView = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        this.searchView.lastText = sequence.toString();
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // For example, setText("abc") over "abc" leaves lastText equal to the new text, so no
        // event fires; typing "d" afterwards reports "abcd".
        if (searchView.lastText == null || !searchView.lastText.equals(sequence.toString())) {
            if (searchView.listener != null) {
                searchView.listener.onQueryChanged(sequence.toString());
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
