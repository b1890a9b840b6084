/*
 * Switches the adapter's grouped display on while the list flings and off once the user drags or
 * the list stops. It also drops search focus when a drag starts.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ContactListScrollListener implements OnScrollListener {
    final ContactListActivity activity;

    ContactListScrollListener(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final void onScroll(AbsListView view, int arg2, int arg3, int arg4) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int arg2) {
        // Only the idle state also calls notifyListChanged, posting a redraw with grouping off.
        if (arg2 == OnScrollListener.SCROLL_STATE_IDLE) {
            activity.adapter.setGrouped(false);
            activity.notifyListChanged();
        } else {
            if (arg2 == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                activity.adapter.setGrouped(false);
                // Only an expanded search item loses focus; a collapsed one is left alone.
                if (activity.searchMenuItem != null &&
                        activity.searchMenuItem.isActionViewExpanded()) {
                    activity.searchMenuItem.getActionView().clearFocus();
                }
            } else if(arg2 == OnScrollListener.SCROLL_STATE_FLING) {
                activity.adapter.setGrouped(true);
            }
        }
    }
}
