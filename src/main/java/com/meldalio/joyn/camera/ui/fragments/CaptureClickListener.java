/*
 * Click listener that opens the held preview fragment's resize menu, through
 * PreviewFragment.showResizeMenu, on each click of its view.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.showResizeMenu(fragment);
    }
    CaptureClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
