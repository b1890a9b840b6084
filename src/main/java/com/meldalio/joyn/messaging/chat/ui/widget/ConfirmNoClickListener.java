/*
 * Bound to one ConfirmView at construction. The clicked view passed in is ignored, and the choice
 * is always reported for that captured ConfirmView.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Passes a negative choice to ConfirmView.performAction.
 */
final class ConfirmNoClickListener implements View.OnClickListener {
    final ConfirmView confirmView;

    ConfirmNoClickListener(ConfirmView confirmView) {
        this.confirmView = confirmView;
    }

    @Override public final void onClick(View v) {
        ConfirmView.performAction(confirmView, false);
    }
}
