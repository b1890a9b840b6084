/*
 * Runnable that swaps an InCallContentShareFragment from its pending view to its delivery status
 * view and sets that status view's state; either view may be null, and a null one is skipped.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class PendingViewRunnable implements Runnable {
    final InCallContentShareFragment fragment;

    PendingViewRunnable(InCallContentShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.pendingView != null) {
            fragment.pendingView.setVisibility(View.GONE);
        }

        if (fragment.deliverStatusView != null) {
            fragment.deliverStatusView.setVisibility(View.VISIBLE);
            fragment.deliverStatusView
                    .setState(3);
        }
    }
}
