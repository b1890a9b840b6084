package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onEditRotatePressed on the held preview fragment.
 */
final class SendClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.onEditRotatePressed(fragment);
    }
    SendClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
