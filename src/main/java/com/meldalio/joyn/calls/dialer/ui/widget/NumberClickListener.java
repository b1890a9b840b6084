/*
 * Tapping the number shows the cursor only when the field has text; an empty field keeps the
 * cursor hidden, as DialerView set it up.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class NumberClickListener implements View.OnClickListener {
    final DialerView dialerView;

    NumberClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final void onClick(View view) {
        if (dialerView.numberField.length() > 0) dialerView.numberField.setCursorVisible(true);
    }
}
