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
        // Only with a pending view is the status updated: the sent icon (1) for an outgoing share,
        // the delivered icon (2) for an incoming one.
        if (fragment.pendingView != null) {
            fragment.pendingView.setVisibility(View.GONE);

            if (!fragment.presenter.isActive()) {
                fragment.deliverStatusView.setState(1);
            } else {
                fragment.deliverStatusView.setState(2);
            }
        }

        if (fragment.pendingFileName != null) fragment.pendingFileName.setVisibility(View.GONE);

        // Always called, even when the pending views are absent.
        fragment.showFile(text);
    }
}
