/*
 * Click handler, attached by the video message view binding, that forwards a tap on the
 * full-screen view to FragmentVideoMessage.onFullScreenClick() after the debouncing base class
 * filters rapid repeat taps.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class VideoFullScreenClickListener extends DebouncingOnClickListener {
    final FragmentVideoMessage_ViewBinding binding;
    final FragmentVideoMessage message;
    VideoFullScreenClickListener (FragmentVideoMessage_ViewBinding binding, FragmentVideoMessage message) {
        super();
        this.binding = binding;
        this.message = message;
    }

    @Override
    public final void doClick(View view) {
        this.message.onFullScreenClick();
    }
}
