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

    /**
     * Null statuses are ignored, and so is any playback status not listed below.
     */
    @Override
    public final void onChanged(@Nullable Object obj) {
        final VoiceNoteViewModel.VoiceNoteStatus voiceNoteStatus = (VoiceNoteViewModel.VoiceNoteStatus) obj;
        if (voiceNoteStatus != null) {
            final VoiceNoteViewModel.PlaybackStatus playbackStatus = voiceNoteStatus.getStatus();

            // Playing and Paused both pass the overall progress and differ only in the paused
            // flag.
            if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Playing) {
                fragment.callLogAdapter.setVoiceNotePaused(voiceNoteStatus.getProgress(), false);
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Paused) {
                fragment.callLogAdapter.setVoiceNotePaused(voiceNoteStatus.getProgress(), true);
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Progress) {
                // Progress updates only the position and leaves the paused flag untouched.
                fragment.callLogAdapter.setVoiceNoteProgress(((VoiceNoteViewModel.PlaybackStatus.Progress) playbackStatus).getProgress());
            } else if (playbackStatus instanceof VoiceNoteViewModel.PlaybackStatus.Finished) {
                // Finished clears the position with null and leaves the note unpaused.
                fragment.callLogAdapter.setVoiceNotePaused(null, false);
            }
        }
    }
}
