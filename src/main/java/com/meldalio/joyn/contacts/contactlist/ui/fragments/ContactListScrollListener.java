/*
 * Switches the adapter's grouped mode with the list's scroll state, on only while flinging, and
 * hides the search keyboard when the user starts dragging.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.view.View;
import android.widget.AbsListView;

import com.meldalio.rcslib.utils.ViewUtils;

final class ContactListScrollListener implements AbsListView.OnScrollListener {

    final ContactListFragment fragment;

    ContactListScrollListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch-scroll both turn grouping off and only a fling turns it on; e.g. a fling
        // sets true, and the idle state that follows sets false again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.adapter.setGrouped(false);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.adapter.setGrouped(false);
            // The keyboard is hidden only while the search field is open; searchMenuItem is null
            // until the menu exists.
            if (fragment.searchMenuItem != null && fragment.searchMenuItem.isActionViewExpanded()) {
                ViewUtils.hideKeyboardAndFocus(fragment.searchMenuItem.getActionView(), (View) null);
            }

        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            fragment.adapter.setGrouped(true);
        }
    }
}
