/*
 * Removes a participant's row when its remove button is clicked. It looks up the holder's adapter
 * position at click time, so earlier removals cannot shift it onto the wrong participant.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

final class ParticipantRemoveClickListener implements View.OnClickListener {
    final GroupChatParticipantsView.ParticipantsAdapter adapter;
    final GroupChatParticipantsView.ParticipantViewHolder holder;

    ParticipantRemoveClickListener(
            GroupChatParticipantsView.ParticipantsAdapter adapter,
            GroupChatParticipantsView.ParticipantViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        adapter.removeParticipant(holder.getAdapterPosition());
    }
}
