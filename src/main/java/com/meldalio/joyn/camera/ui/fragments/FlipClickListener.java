package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

/**
 * Every click is forwarded to onEditDonePressed on the held preview fragment.
 */
final class FlipClickListener implements View.OnClickListener {

    final CameraPreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        CameraPreviewFragment.onEditDonePressed(fragment);
    }
    FlipClickListener(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }
}
