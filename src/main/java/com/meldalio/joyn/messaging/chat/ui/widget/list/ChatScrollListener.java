/*
 * Pauses image loads tagged picasso.chat while the list moves and resumes them once it is idle,
 * and closes open item actions as soon as the user starts dragging.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.support.v7.widget.RecyclerView;

final class ChatScrollListener extends RecyclerView.OnScrollListener {
    final ChatRecyclerView recyclerView;

    ChatScrollListener(ChatRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.recyclerView.closeActions();
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.recyclerView.picasso.resumeTag("picasso.chat");
        } else {
            this.recyclerView.picasso.pauseTag("picasso.chat");
        }
    }
}
