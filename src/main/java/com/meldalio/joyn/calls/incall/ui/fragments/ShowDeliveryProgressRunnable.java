/*
 * Replaces the pending view with the delivery status view in state 0 at the given progress. It
 * shows the shared file's name only when both the name view and the file exist.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class ShowDeliveryProgressRunnable implements Runnable {

    final InCallContentShareFragment fragment;

    final int progress;

    ShowDeliveryProgressRunnable(InCallContentShareFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run() {
        fragment.pendingView.setVisibility(View.GONE);

        fragment.deliverStatusView.setVisibility(View.VISIBLE);
        fragment.deliverStatusView.setState(0);
        // The int progress is widened to float for the view; for example, 42 becomes 42.0f.
        fragment.deliverStatusView.setProgress((float) progress);

        // Both checks are needed here because the file may not be set yet while progress is
        // reported.
        if (fragment.pendingFileName != null && fragment.file != null) {
            fragment.pendingFileName.setText(fragment.file.getName());
        }
    }
}
