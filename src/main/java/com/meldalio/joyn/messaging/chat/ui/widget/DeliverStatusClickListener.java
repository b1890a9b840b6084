/*
 * Forwards clicks to the DeliverStatusView's listener, which is read at click time; when that
 * field is null the click does nothing.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

final class DeliverStatusClickListener implements View.OnClickListener {
    final DeliverStatusView statusView;

    DeliverStatusClickListener(DeliverStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        if (statusView.listener != null) {
            statusView.listener.onStatusClicked();
        }
    }
}
