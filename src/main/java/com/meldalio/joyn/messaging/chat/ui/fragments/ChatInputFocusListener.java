/*
 * Reacts to focus changes of the chat text input. Gaining focus closes the media menu and asks for
 * the keyboard. Every change, gained or lost, is also passed on to the fragment's listener, but
 * only when one is set.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ChatInputFocusListener implements View.OnFocusChangeListener {
    final ChatInputFragment fragment;

    ChatInputFocusListener(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.hideMediaMenu();
            ViewUtils.postShowKeyboard(fragment.textInput);
        }
        if (fragment.listener != null) {
            fragment.listener.onFocusChanged(hasFocus);
        }
    }
}
