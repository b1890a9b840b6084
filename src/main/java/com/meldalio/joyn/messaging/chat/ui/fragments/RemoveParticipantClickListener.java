/*
 * Removes the tapped participant from the adapter's sorted list, redraws the list, and signals the
 * change through the adapter's onListCleared callback.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.View;

final class RemoveParticipantClickListener implements View.OnClickListener {

    final ParticipantsListFragment.ParticipantsAdapter adapter;
    final ParticipantsListFragment.ViewHolder viewHolder;

    RemoveParticipantClickListener(ParticipantsListFragment.ParticipantsAdapter adapter,
                                   ParticipantsListFragment.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // removeItemAt already raises onRemoved through the sorted list callback; the full refresh
        // and the callback follow only when an item was actually removed.
        if (adapter.items.removeItemAt(position) != null) {
            adapter.notifyDataSetChanged();
            adapter.callbacks.onListCleared();
        }
    }
}
