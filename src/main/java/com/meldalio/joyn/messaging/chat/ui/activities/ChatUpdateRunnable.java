/*
 * Applies a list of provider updates to the chat item list held by a history load task. If that
 * list reports a change, the activity's empty state is refreshed.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItemList;

import java.util.List;

final class ChatUpdateRunnable implements Runnable {
    final ChatOne2OneActivity.HistoryLoadTask task;
    final List items;

    ChatUpdateRunnable(ChatOne2OneActivity.HistoryLoadTask historyLoadTask, List list) {
        this.task = historyLoadTask;
        this.items = list;
    }

    @Override
    public final void run() {
        // Either reference may yield null, and each is checked, so the runnable does nothing once
        // its target is gone.
        ChatItemList chatItemList = this.task.adapterRef.get();
        if (chatItemList != null && chatItemList.handleXmsProviderUpdate(this.items)) {
            ChatOne2OneActivity chatOne2OneActivity = this.task.activityRef.get();
            if (chatOne2OneActivity != null) {
                chatOne2OneActivity.updateEmptyState();
            }
        }
    }
}
