/*
 * Switches the content share fragment from its pending and delivery status views to the retry
 * view, shown at full opacity.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ResetPendingViewRunnable implements Runnable {

    final InCallContentShareFragment fragment;

    ResetPendingViewRunnable(InCallContentShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pendingView.setVisibility(View.GONE);

        ViewUtils.setVisibilityIfChanged(fragment.deliverStatusView, View.GONE);

        // Alpha is forced to 1.0 before the view is made visible, so a retry view faded earlier
        // appears fully opaque.
        fragment.retryView.show(false);
        ViewUtils.setAlphaClamped(fragment.retryView, 1.0f);
        ViewUtils.setVisibilityIfChanged(fragment.retryView, View.VISIBLE);
    }
}
