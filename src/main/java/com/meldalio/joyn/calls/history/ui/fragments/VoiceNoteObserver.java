/*
 * Live data observer that mirrors voice note playback into the call log adapter. Each status
 * carries an item id and a playback state. Playing and Paused set the highlighted item, Progress
 * moves the audio position, and Finished removes the highlight. A null status, or any other state,
 * leaves the adapter unchanged.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.calls.postcall.ui.models.VoiceNoteViewModel;

/**
 * Forwards voice note playback changes to the call log adapter.
 */
final class VoiceNoteObserver implements Observer {

    final CallLogFragment fragment;


    VoiceNoteObserver(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        final VoiceNoteViewModel.VoiceNoteStatus voiceNoteStatus = (VoiceNoteViewModel.VoiceNoteStatus) obj;
        if (voiceNoteStatus != null) {
            final VoiceNoteViewModel.PlaybackStatus playbackStatus = voiceNoteStatus.getStatus();

            // Playing and Paused both highlight the note's item and differ only in the playing
            // flag.
            if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Playing) {
                fragment.callLogAdapter.setHighlight(voiceNoteStatus.getItemId(), true);
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Paused) {
                fragment.callLogAdapter.setHighlight(voiceNoteStatus.getItemId(), false);
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Progress) {
                // Progress changes only the position; the highlighted item stays as the last
                // Playing or Paused set it.
                fragment.callLogAdapter.setAudioPosition(((VoiceNoteViewModel.PlaybackStatus.Progress) playbackStatus).getProgress());
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Finished) {
                // Finished clears the highlight with null.
                fragment.callLogAdapter.setHighlight(null, false);
            }
        }
    }
}
