/*
 * Long-pressing the "one" key, when a DialerListener is still referenced, removes the character
 * just before the caret and then asks the listener to open voicemail; returning true consumes the
 * long press.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener {
    final DialerView dialerView;

    BackspaceLongClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        DialerView.DialerListener listener = dialerView.listener.get();
        if (listener != null) {
            int cursor = dialerView.numberField.getSelectionStart();
            if (cursor > 0) {
                // Collapsing any selection to a caret makes the delete remove a single character,
                // the digit the press inserted.
                dialerView.numberField.setSelection(cursor);
                dialerView.numberField.getText().delete(cursor - 1, cursor);
            }
            listener.onVoicemailRequested();
        }
        return true;
    }
}
