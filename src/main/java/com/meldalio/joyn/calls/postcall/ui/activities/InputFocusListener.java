/*
 * When the message input gains focus, closes the emoji menu and posts a request to show the
 * keyboard, so the two panels never compete for the same space.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class InputFocusListener implements View.OnFocusChangeListener {

    final PostCallActivity activity;

    InputFocusListener(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.hideEmojiMenu();
            ViewUtils.postShowKeyboard(activity.input);
        }
    }
}
