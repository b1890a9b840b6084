package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class ShowPendingStatusRunnable implements Runnable {

    final InCallContentShareFragment fragment;

    final String text;

    ShowPendingStatusRunnable(InCallContentShareFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        // Only with a pending view is the status updated: icon 1 when the call is no longer
        // active, the done state otherwise.
        if (fragment.pendingView != null) {
            fragment.pendingView.setVisibility(View.GONE);

            if (!fragment.presenter.isCallActive()) {
                fragment.deliverStatusView.showIcon(1);
            } else {
                fragment.deliverStatusView.showDone();
            }
        }

        if (fragment.pendingFileName != null) fragment.pendingFileName.setVisibility(View.GONE);

        // Always called, even when the pending views are absent.
        fragment.showFile(text);
    }
}
