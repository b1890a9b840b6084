/*
 * Click listener that forwards each click on its view to PreviewFragment.onEditPressed on the
 * fragment it holds.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onEditPressed(fragment);
    }
    ShareClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
