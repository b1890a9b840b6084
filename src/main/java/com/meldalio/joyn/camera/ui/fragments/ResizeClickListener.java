package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onEditCancelPressed on the held preview fragment.
 */
final class ResizeClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.onEditCancelPressed(fragment);
    }
    ResizeClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
