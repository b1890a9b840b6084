/*
 * Posted to the UI thread by updateList to hand the latest contacts to the adapter, then filter
 * and redraw.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import timber.log.Timber;

final class ListDrawRunnable implements Runnable {
    final ContactListActivity activity;

    ListDrawRunnable(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final void run() {
        if (activity.adapter == null) {
            Timber.d("Unable to draw list: adapter not found");
        } else {
            // Reading contacts under lock keeps onLoadFinished or onDestroy from swapping the
            // reference mid-call.
            synchronized (activity.lock) {
                activity.adapter.setAllContacts(activity.contacts);
            }

            // An open search keeps its query applied to the new data; otherwise any old filter is
            // dropped so the full list shows.
            if (activity.searchMenuItem != null && activity.searchMenuItem.isActionViewExpanded()) {
                activity.adapter.applyFilter(activity.getSearchQuery());
            } else {
                activity.adapter.clearFilter();
                Timber.d("Unable to draw list view: filters were not applied to list");
            }

            activity.notifyListChanged();
        }
    }
}
