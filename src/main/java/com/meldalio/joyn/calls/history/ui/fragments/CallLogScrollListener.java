/*
 * Scroll listener on the call list. Every scroll state change, including a return to idle, flushes
 * the adapter's pending deletes. Any non-idle state also hides the keyboard and clears focus from
 * the search view, if one exists.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.support.v7.widget.RecyclerView;

import com.meldalio.rcslib.utils.ViewUtils;

final class CallLogScrollListener extends RecyclerView.OnScrollListener {
    final CallLogFragment fragment;

    CallLogScrollListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (fragment.callLogAdapter != null) fragment.callLogAdapter.flushDeletes();
        // Hide keyboard while the list is scrolling
        if (fragment.searchView != null && newState != RecyclerView.SCROLL_STATE_IDLE) {
            ViewUtils.hideKeyboardAndFocus(fragment.searchView, null);
        }
    }

    /**
     * Only defers to the base class; the scroll offsets are not used.
     */
    @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

}
