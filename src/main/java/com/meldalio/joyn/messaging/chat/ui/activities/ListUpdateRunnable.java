/*
 * Merges a list of items into the activity's chatItems when run. The list is held by reference
 * from construction, not copied.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import java.util.List;

final class ListUpdateRunnable implements Runnable {
    final BaseChatActivity activity;
    final List list;

    ListUpdateRunnable(BaseChatActivity baseChatActivity, List list) {
        this.activity = baseChatActivity;
        this.list = list;
    }

    @Override
    public final void run() {
        this.activity.chatItems.mergeItems(this.list);
    }
}
