/*
 * Forwards a click on the media control to ChatInputFragment.onMediaClick, passing along the
 * clicked view.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class MediaClickListener extends DebouncingOnClickListener {
    final ChatInputFragment_ViewBinding binding;
    final ChatInputFragment fragment;

    MediaClickListener(ChatInputFragment_ViewBinding viewBinding, ChatInputFragment father) {
        binding = viewBinding;
        fragment = father;
    }

    /**
     * DebouncingOnClickListener lets only the first of several rapid taps through, so a double tap
     * calls this once.
     */
    @Override
    public final void doClick(View view) {
        fragment.onMediaClick(view);
    }
}
