/*
 * Reject button handler that forwards the click to the overlay fragment's onReject, which each
 * share type implements.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class RejectClickListener implements View.OnClickListener {
    final AcceptOverlayFragment fragment;

    RejectClickListener(AcceptOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onReject();
    }
}
