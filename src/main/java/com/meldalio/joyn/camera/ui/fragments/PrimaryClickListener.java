/*
 * Click listener that hides the held preview fragment's resize menu, through
 * PreviewFragment.hideResizeMenu, on each click of its view.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class PrimaryClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.hideResizeMenu(fragment);
    }
    PrimaryClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
