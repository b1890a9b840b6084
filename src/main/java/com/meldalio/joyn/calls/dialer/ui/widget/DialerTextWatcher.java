/*
 * After each edit of the dialer number, hides the cursor when the caret sits at the end and passes
 * the whole text to the DialerListener if one is still referenced.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class DialerTextWatcher implements TextWatcher {
    final DialerView dialerView;

    DialerTextWatcher(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    /**
     * The other two callbacks stay empty; only the finished text is used.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        if (dialerView.isCursorAtEnd()) dialerView.numberField.setCursorVisible(false);
        DialerView.DialerListener listener = dialerView.listener.get();
        if (listener != null) listener.onNumberChanged(dialerView.numberField.getText().toString());
    }
}
