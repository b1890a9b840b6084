/*
 * Click handler that treats a click on its view as a rejection and calls onReject on the
 * AcceptOverlayFragment it was built with.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class SketchOverlayClickListener implements View.OnClickListener {

    final AcceptOverlayFragment fragment;

    SketchOverlayClickListener(AcceptOverlayFragment acceptOverlayFragment) {
        this.fragment = acceptOverlayFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.onReject();
    }
}
