/*
 * Turns a tap on a participant row into an onParticipantRemoved report carrying that participant's
 * number; the adapter's list is read here but not changed.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.View;

final class ParticipantClickListener implements View.OnClickListener {

    final ParticipantsListFragment.ParticipantsAdapter adapter;
    final ParticipantsListFragment.ViewHolder viewHolder;

    ParticipantClickListener(ParticipantsListFragment.ParticipantsAdapter adapter,
                             ParticipantsListFragment.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int position = viewHolder.getAdapterPosition();
        // A negative adapter position means the holder is not bound to a current item, so the
        // click is ignored instead of indexing the list.
        if (position < 0) {
            return;
        }
        ParticipantsListFragment.Participant participant = adapter.items.get(position);
        if (participant != null) {
            adapter.callbacks.onParticipantRemoved(participant.number);
        }
    }
}
