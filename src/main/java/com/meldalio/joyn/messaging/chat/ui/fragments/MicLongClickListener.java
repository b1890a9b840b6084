/*
 * Hands a long press on the microphone control to ChatInputFragment.onMicLongPress and returns its
 * result.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.View;

final class MicLongClickListener implements View.OnLongClickListener {
    final ChatInputFragment_ViewBinding binding;
    final ChatInputFragment fragment;

    MicLongClickListener(ChatInputFragment_ViewBinding viewBinding, ChatInputFragment father) {
        binding = viewBinding;
        fragment = father;
    }

    @Override
    public final boolean onLongClick(View view) {
        // A true result consumes the long press, so no ordinary click is delivered after it.
        return fragment.onMicLongPress();
    }
}
