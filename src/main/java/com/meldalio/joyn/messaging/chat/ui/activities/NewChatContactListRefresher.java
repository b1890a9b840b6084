/*
 * Runnable that tells the new-chat contact list activity its list has changed by calling
 * notifyListChanged when run.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class NewChatContactListRefresher implements Runnable {
    final NewChatContactListActivity activity;

    NewChatContactListRefresher(NewChatContactListActivity newChatContactListActivity) {
        this.activity = newChatContactListActivity;
    }

    @Override
    public final void run() {
        this.activity.notifyListChanged();
    }
}
