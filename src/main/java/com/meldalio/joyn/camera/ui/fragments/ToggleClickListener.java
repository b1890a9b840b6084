package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onPlayPressed on the held preview fragment.
 */
final class ToggleClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.onPlayPressed(fragment);
    }
    ToggleClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
