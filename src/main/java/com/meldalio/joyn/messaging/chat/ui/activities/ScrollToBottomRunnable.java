/*
 * Prepares the view for a chat load by showing the loading wheel and emptying chatItems.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ScrollToBottomRunnable implements Runnable {
    final BaseChatActivity.LoadChatTask task;
    final BaseChatActivity activity;

    ScrollToBottomRunnable(BaseChatActivity.LoadChatTask loadChatTask, BaseChatActivity baseChatActivity) {
        this.task = loadChatTask;
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        ViewUtils.setVisibilityIfChanged(this.activity.loadingWheel, View.VISIBLE);
        // This runnable sends no adapter notification after the clear.
        this.activity.chatItems.clear();
    }
}
