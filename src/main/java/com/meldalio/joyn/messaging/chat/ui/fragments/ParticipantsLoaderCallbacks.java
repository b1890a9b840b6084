/*
 * Connects the fragment to a loader of participants. The request bundle becomes a
 * ParticipantsLoader, finished results fill the adapter and report the new count, and a reset
 * empties the adapter.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.List;

final class ParticipantsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ParticipantsListFragment.Participant>> {

    final ParticipantsListFragment fragment;

    ParticipantsLoaderCallbacks(ParticipantsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader<List<ParticipantsListFragment.Participant>> onCreateLoader(int id, Bundle args) {
        String[] participantsNumbers = new String[0];
        String[] newParticipantsNumbers = new String[0];
        boolean displayOwnNumber = false;

        // The empty arrays and false apply only when no bundle is given; a bundle that lacks a key
        // yields null from getStringArray and false from getBoolean.
        if (args != null) {
            participantsNumbers = args.getStringArray("participantsNumbers");
            newParticipantsNumbers = args.getStringArray("newParticipantsNumbers");
            displayOwnNumber = args.getBoolean("displayOwnNumber");
        }

        return new ParticipantsListFragment.ParticipantsLoader(fragment.getActivity(), participantsNumbers,
                newParticipantsNumbers, displayOwnNumber);
    }

    @Override
    public final void onLoadFinished(Loader<List<ParticipantsListFragment.Participant>> loader, List<ParticipantsListFragment.Participant> data) {
        // The adapter may not exist yet when results arrive, so the update is skipped, but the
        // count is still reported.
        if (fragment.adapter != null) {
            fragment.adapter.updateItems(data);
        }

        fragment.callbacks.onParticipantCountChanged(data.size());
    }

    @Override
    public final void onLoaderReset(Loader<List<ParticipantsListFragment.Participant>> loader) {
        if (fragment.adapter != null) {
            fragment.adapter.clearItems();
        }
    }
}
