/*
 * Click handler, attached by the image message view binding, that forwards a tap to
 * FragmentImageMessage.onImageClick() after the debouncing base class filters rapid repeat taps.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ImageClickListener extends DebouncingOnClickListener {
    final FragmentImageMessage_ViewBinding binding;
    final FragmentImageMessage message;
    ImageClickListener (FragmentImageMessage_ViewBinding binding, FragmentImageMessage message) {
        super();
        this.binding = binding;
        this.message = message;
    }

    @Override
    public final void doClick(View view) {
        this.message.onImageClick();
    }
}
