/*
 * Relays adapter list changes to the fragment's callbacks, passing the adapter's current item
 * count in each case.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

final class ParticipantsAdapterListener implements ParticipantsListFragment.ParticipantsAdapter.AdapterCallbacks {

    final ParticipantsListFragment fragment;

    ParticipantsAdapterListener(ParticipantsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onListCleared() {
        fragment.callbacks.onParticipantCountChanged(fragment.adapter.getItemCount());
    }

    @Override
    public final void onParticipantRemoved(String participantNumber) {
        // The removed participant's number is not forwarded; only the count after the change is.
        fragment.callbacks.onParticipantRemoved(fragment.adapter.getItemCount());
    }
}
