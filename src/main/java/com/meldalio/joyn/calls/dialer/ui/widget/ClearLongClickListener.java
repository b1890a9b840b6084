/*
 * Long-pressing the delete button empties the number field; returning true consumes the press, so
 * the single-character delete click does not also run.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.view.View;

final class ClearLongClickListener implements View.OnLongClickListener {
    final DialerView dialerView;

    ClearLongClickListener(DialerView view) {
        this.dialerView = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        dialerView.numberField.setText("");
        return true;
    }
}
