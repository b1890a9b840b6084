/*
 * Reacts to focus changes on the text entry and logs each one.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;
import timber.log.Timber;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final BaseChatActivity activity;

    FocusChangeListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        Timber.d("TextEntry focus changed to %1$s", Boolean.valueOf(z));
        // Gaining focus while in MENU or NONE mode switches to KEYBOARD mode. Losing focus, or
        // gaining it in any other mode, sends a composing idle notice instead.
        if (z && (this.activity.inputMode == BaseChatActivity.InputMode.MENU || this.activity.inputMode == BaseChatActivity.InputMode.NONE)) {
            this.activity.setInputMode(BaseChatActivity.InputMode.KEYBOARD);
        } else {
            this.activity.sendComposingIdle();
        }
    }
}
