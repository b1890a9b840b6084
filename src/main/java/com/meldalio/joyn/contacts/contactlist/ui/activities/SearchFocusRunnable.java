/*
 * Posted by SearchExpandActionListener after an expand to take focus off the search view and hide
 * the keyboard, leaving the expanded field unfocused.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class SearchFocusRunnable implements Runnable {
    final SearchExpandActionListener parent;

    SearchFocusRunnable(SearchExpandActionListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.searchView.clearFocus();
        ViewUtils.hideKeyboardAndFocus(parent.searchView, (View) null);
    }
}
