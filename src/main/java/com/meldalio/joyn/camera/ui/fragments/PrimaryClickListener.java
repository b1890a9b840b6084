package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Any click hides the resize menu. The clicked view is not used.
 */
final class PrimaryClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.hideResizeMenu(fragment);
    }
    PrimaryClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
