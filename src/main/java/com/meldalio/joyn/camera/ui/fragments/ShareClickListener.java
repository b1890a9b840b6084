package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onEditPressed on the held preview fragment.
 */
final class ShareClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.onEditPressed(fragment);
    }
    ShareClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
