/*
 * Defines how the participants' SortedList orders and matches entries, and forwards each
 * SortedList change event to the matching RecyclerView adapter notification. This keeps the list
 * sorted and lets the view update only the affected rows.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.support.v7.util.SortedList;

final class ParticipantsSortedListCallback extends SortedList.Callback<ParticipantsListFragment.Participant> {

    final ParticipantsListFragment.ParticipantsAdapter adapter;

    ParticipantsSortedListCallback(ParticipantsListFragment.ParticipantsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Two participants count as the same item with the same contents when the sort keys derived
     * from their numbers are equal, so numbers with one key are treated as one entry.
     */
    @Override
    public final boolean areContentsTheSame(ParticipantsListFragment.Participant participant1, ParticipantsListFragment.Participant participant2) {
        return ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant1.number).equals(ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant2.number));
    }

    @Override
    public final boolean areItemsTheSame(ParticipantsListFragment.Participant participant1, ParticipantsListFragment.Participant participant2) {
        return ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant1.number).equals(ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant2.number));
    }

    /**
     * A participant marked myself compares lower than the other, so the own entry stays at the
     * top. Equal objects return 0, and all other pairs are ordered by sort key.
     */
    @Override
    public final int compare(ParticipantsListFragment.Participant participant1, ParticipantsListFragment.Participant participant2) {
        if (participant1.myself) {
            return -1;
        } else if (participant2.myself) {
            return 1;
        } else if (participant1.equals(participant2)) {
            return 0;
        }
        return ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant1.number).compareTo(ParticipantsListFragment.ParticipantsAdapter.getSortKey(participant2.number));
    }

    @Override
    public final void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public final void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }
}
