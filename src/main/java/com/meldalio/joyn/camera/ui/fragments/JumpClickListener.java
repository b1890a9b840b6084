/*
 * Click listener that calls PreviewFragment.onCancelPressed on the fragment it holds whenever its
 * view is clicked.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class JumpClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onCancelPressed(fragment);
    }
    JumpClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
