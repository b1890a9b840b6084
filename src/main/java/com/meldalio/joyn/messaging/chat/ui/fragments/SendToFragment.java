/*
 * Lets the user pick a chat thread to share a forwarded Intent into. newInstance stores the Intent
 * in the arguments, and onCreate reads it back. Thread clicks go to SendToItemClickListener, the
 * new-chat menu item opens the contact picker instead, and list scroll state reaches the inherited
 * view state handling through SendToScrollListener.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;
import com.meldalio.joyn.messaging.history.ui.fragments.MessagingThreadsFragment;

public final class SendToFragment extends MessagingThreadsFragment {

  Intent forwardIntent;

  @Override
  protected final boolean handleMenuItem(int itemId) {
    if (itemId == R.id.menu_item_new_chat) {
      // The current activity's extras and action are copied, so the contact picker receives the
      // content being shared.
      Intent newChatIntent = NewChatContactListActivity.createPlainIntent(getActivity());
      newChatIntent.putExtras(getActivity().getIntent());
      newChatIntent.setAction(getActivity().getIntent().getAction());
      startActivity(newChatIntent);
      return true;
    }
    return super.handleMenuItem(itemId);
  }

  public static SendToFragment newInstance(Intent forwardIntent) {
    SendToFragment sendToFragment = new SendToFragment();
    Bundle arguments = new Bundle();
    arguments.putParcelable("extraIntent", forwardIntent);
    sendToFragment.setArguments(arguments);

    return sendToFragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, forwardIntent stays null.
    if (getArguments() != null) {
      forwardIntent = getArguments().getParcelable("extraIntent");
    }

    itemClickListener = new SendToItemClickListener(this);
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_send_to, menu);
    super.onCreateOptionsMenu(menu, inflater);
    // listView may not exist when the menu is created; in that case no scroll listener is
    // attached.
    if (listView != null) {
      listView.setOnScrollListener(new SendToScrollListener(this));
    }
  }

  // gives the scroll listener access to the inherited view state handling
  void dispatchViewStateChanged(int scrollState) {
    super.onViewStateChanged(scrollState);
  }
}
