/*
 * Listener for a tap on the bottom navigation item that is already selected, which scrolls the
 * current page to the top when that page matches the tapped item. Each menu id is paired with one
 * fragment type: messaging with the history fragment, contacts with the contact list fragment and
 * calls with the call log fragment.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.history.ui.fragments.CallLogFragment;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragment;
import com.meldalio.joyn.messaging.history.ui.fragments.HistoryFragment;

final class HomeNavigationReselectedListener implements BottomNavigationView.OnNavigationItemReselectedListener {

    final HomeActivity activity;

    HomeNavigationReselectedListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_messaging:
                // The instanceof check guards the cast and is also false for null, so a missing or
                // different page is skipped rather than cast.
                if (activity.getCurrentFragment() instanceof HistoryFragment) {
                    ((HistoryFragment) activity.getCurrentFragment()).scrollToTop();
                }
                break;
            case R.id.action_contacts:
                if (activity.getCurrentFragment() instanceof ContactListFragment) {
                    ((ContactListFragment) activity.getCurrentFragment()).scrollToTop();
                }
                break;
            case R.id.action_calls:
                if (activity.getCurrentFragment() instanceof CallLogFragment) {
                    ((CallLogFragment) activity.getCurrentFragment()).scrollToTop();
                }
                break;
            // Any other menu id does nothing.
            default:
                break;
        }
    }
}
