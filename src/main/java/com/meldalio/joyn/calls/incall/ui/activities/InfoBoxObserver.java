/*
 * Maps each CallUiState emitted to the activity's info box: a closed state hides it, an open state
 * shows its two texts, and a hidden state shows the updating view.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.calls.incall.ui.widget.CallUiState;

final class InfoBoxObserver implements Observer {

    final InCallMapActivity activity;

    InfoBoxObserver(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object object) {
        CallUiState contactName = (CallUiState) object;
        // A null value, or a state that passes none of the three checks, leaves the info box as it
        // is; the checks run in order, so the first match wins.
        if (contactName != null) {
            if (contactName.isClosed()) {
                activity.infoBox.hide();
            } else if (contactName.isOpen()) {
                activity.infoBox.showInfo(contactName.getFirstText(), contactName.getSecondText());
            } else if (contactName.isHidden()) {
                activity.infoBox.showUpdating();
            }
        }
    }
}
