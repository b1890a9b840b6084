/*
 * When a chat list row is detached from the window, passes that row's adapter position to the chat
 * adapter's previewItemById. Attach events are ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ChildDetachListener implements RecyclerView.OnChildAttachStateChangeListener {
    final BaseChatActivity activity;

    ChildDetachListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        // With no adapter yet, the detach is dropped. A view with no adapter position yields
        // RecyclerView.NO_POSITION (-1), which is passed on as is.
        if (this.activity.chatAdapter != null) {
            this.activity.chatAdapter.previewItemById(this.activity.chatList.getChildAdapterPosition(view));
        }
    }
}
