package com.meldalio.joyn.common.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.meldalio.joyn.R;

/**
 * {@link TextWatcher} that shows the current number of characters
 * and the maximum in an edit dialog.
 */
final class CounterTextWatcher implements TextWatcher {
    final EditDialog dialog;
    final TextView counterView;
    
    CounterTextWatcher(EditDialog dialog, TextView counterView) {
        this.dialog = dialog;
        this.counterView = counterView;
    }
    
    @Override
    public final void afterTextChanged(Editable s) {
        // reservedLength counts characters held back outside the field: 10 typed plus 5 reserved
        // shows 15 against maxLength.
        final int actualLength = s.length() + dialog.reservedLength;
        
        // show the current length against the maximum length
        counterView.setText(
                dialog.getContext().getString(R.string.chat_counter, actualLength, dialog.maxLength));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
