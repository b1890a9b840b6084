/*
 * A tap on the delete button goes through DialerView.dispatchKey as KEYCODE_DEL, which plays no
 * tone and lets the field's key listener remove a character.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.KeyEvent;
import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    final DialerView dialerView;

    DeleteClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final void onClick(View view) {
        dialerView.dispatchKey(KeyEvent.KEYCODE_DEL);
    }
}
