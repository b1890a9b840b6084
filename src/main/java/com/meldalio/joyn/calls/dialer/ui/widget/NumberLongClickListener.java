/*
 * A long press on the number shows the cursor and returns false, leaving the long press unconsumed
 * so the field's default handling still runs.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class NumberLongClickListener implements View.OnLongClickListener {
    final DialerView dialerView;

    NumberLongClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        dialerView.numberField.setCursorVisible(true);
        return false;
    }
}
