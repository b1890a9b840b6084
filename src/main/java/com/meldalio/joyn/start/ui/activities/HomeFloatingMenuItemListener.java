/*
 * Turns a selection in the home screen's floating action menu into a launch of the matching
 * new-conversation screen, collapsing the menu first.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.Intent;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;
import com.meldalio.joyn.messaging.chat.ui.activities.NewBroadcastActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.NewGroupChatContactListActivity;
import com.meldalio.rcslib.utils.ActivityUtils;

final class HomeFloatingMenuItemListener implements FloatingMenu.SelectionListener {
  final HomeActivity home;

  HomeFloatingMenuItemListener(HomeActivity home) {
    this.home = home;
  }

  @Override
  public final void onSelected(int item) {
    Intent intent = null;
    // Entries are identified by their string resource ids; the new chat intent is built from the
    // activity, the group chat and broadcast intents from the application context.
    switch (item) {
      case R.string.fab_new_chat: {
        intent = NewChatContactListActivity.createPlainIntent(home.getActivity());
        break;
      }
      case R.string.fab_new_group_chat: {
        intent = NewGroupChatContactListActivity.newIntentDefault(home.getApplicationContext());
        break;
      }
      case R.string.fab_new_broadcast: {
        intent = NewBroadcastActivity.createIntent(home.getApplicationContext());
        break;
      }
    }
    // An id outside the three cases leaves intent null, so nothing is launched and the menu stays
    // expanded.
    if(intent != null) {
      home.fam.collapseMenu(false);
      ActivityUtils.startActivityWithAnimation(home, intent);
    }
  }
}
