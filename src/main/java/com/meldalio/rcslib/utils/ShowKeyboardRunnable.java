/*
 * Posted by ViewUtils.postShowKeyboard with a 100 ms delay; asks the input method service to show
 * the soft keyboard for the given view, with no flags.
 */
package com.meldalio.rcslib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {

    final View view;

    ShowKeyboardRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }
}
