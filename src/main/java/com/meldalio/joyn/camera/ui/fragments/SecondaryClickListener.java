/*
 * Click listener that, like the primary one, hides the preview fragment's resize menu through
 * PreviewFragment.hideResizeMenu.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.hideResizeMenu(fragment);
    }
    SecondaryClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
