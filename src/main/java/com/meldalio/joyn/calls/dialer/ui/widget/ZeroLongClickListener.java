/*
 * Long-pressing zero swaps the "0" that its press just inserted for a plus. The character before
 * the caret is removed, then KEYCODE_PLUS is dispatched, which plays no tone, so "12" followed by
 * a long press on zero ends as "12+".
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.KeyEvent;
import android.view.View;

import com.meldalio.joyn.calls.dialer.ui.DialerTonePlayer;

final class ZeroLongClickListener implements View.OnLongClickListener {
    final DialerView dialerView;

    ZeroLongClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        int cursor = dialerView.numberField.getSelectionStart();
        if (cursor > 0) {
            dialerView.numberField.setSelection(cursor);
            dialerView.numberField.getText().delete(cursor - 1, cursor);
        }
        dialerView.dispatchKey(KeyEvent.KEYCODE_PLUS);
        // The zero tone started by the press is stopped, and the key leaves pressedKeys right
        // away.
        DialerTonePlayer player = dialerView.keyHandler.get();
        if (player != null) player.stopPlaying();
        dialerView.pressedKeys.remove(view);
        return true;
    }
}
