/*
 * Maps a bottom navigation selection to the matching home tab id, so the activity switches to the
 * chats, contacts or calls tab.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.meldalio.joyn.R;

/**
 * Bottom navigation selection listener
 */
final class HomeNavigationSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    final HomeActivity activity;

    HomeNavigationSelectedListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_messaging:
                activity.selectTab(R.id.home_chats);
                break;
            case R.id.action_contacts:
                activity.selectTab(R.id.home_contacts);
                break;
            case R.id.action_calls:
                activity.selectTab(R.id.home_calls);
                break;
            default:
                break;
        }
        // Returns true for every id, including unknown ones, and the navigation view takes this to
        // mean the item should be shown as selected.
        return true;
    }
}
