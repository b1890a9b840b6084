/*
 * Shows the delivery status view in state 0 and, when the fragment has a file name view, fills
 * that view with the file's name.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class ShowDeliveryStatusRunnable implements Runnable {

    final InCallContentShareFragment fragment;

    ShowDeliveryStatusRunnable(InCallContentShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.deliverStatusView.setVisibility(View.VISIBLE);
        fragment.deliverStatusView.setState(0);

        // Only pendingFileName is checked here, so fragment.file must already be set whenever that
        // view exists.
        if (fragment.pendingFileName != null) {
            fragment.pendingFileName.setText(fragment.file.getName());
        }
    }
}
