/*
 * Click handler, attached by the audio message view binding, that forwards a tap on its view to
 * FragmentAudioMessage.play().
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class AudioPlayClickListener extends DebouncingOnClickListener {
    final FragmentAudioMessage_ViewBinding binding;
    final FragmentAudioMessage message;
    AudioPlayClickListener (FragmentAudioMessage_ViewBinding binding, FragmentAudioMessage message) {
        super();
        this.binding = binding;
        this.message = message;
    }

    @Override
    public final void doClick(View view) {
        // The debouncing base class filters rapid repeat taps before doClick runs.
        this.message.play();
    }
}
