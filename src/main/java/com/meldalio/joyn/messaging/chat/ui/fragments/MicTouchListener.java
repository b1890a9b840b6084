/*
 * Routes every touch event on the microphone control to ChatInputFragment.onMicTouch and returns
 * its result.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class MicTouchListener implements View.OnTouchListener {
    final ChatInputFragment_ViewBinding binding;
    final ChatInputFragment fragment;

    MicTouchListener(ChatInputFragment_ViewBinding viewBinding, ChatInputFragment father) {
        binding = viewBinding;
        fragment = father;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so the view's own click and long-click detection
        // never receives it.
        return fragment.onMicTouch(view, event);
    }
}
