package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click opens the resize menu on the held preview fragment.
 */
final class CaptureClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.showResizeMenu(fragment);
    }
    CaptureClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
