/*
 * Click handler, attached by the video message view binding, that forwards a tap on the video
 * texture to FragmentVideoMessage.pause() after the debouncing base class filters rapid repeat
 * taps.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class VideoPauseClickListener extends DebouncingOnClickListener {
    final FragmentVideoMessage_ViewBinding binding;
    final FragmentVideoMessage message;
    VideoPauseClickListener (FragmentVideoMessage_ViewBinding binding, FragmentVideoMessage message) {
        super();
        this.binding = binding;
        this.message = message;
    }

    @Override
    public final void doClick(View view) {
        this.message.pause();
    }
}
