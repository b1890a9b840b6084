/*
 * Click listener that calls PreviewFragment.onEditCancelPressed on the held fragment each time its
 * view is clicked.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class ResizeClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onEditCancelPressed(fragment);
    }
    ResizeClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
