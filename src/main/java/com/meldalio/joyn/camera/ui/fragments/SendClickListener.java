/*
 * Click listener that calls PreviewFragment.onEditRotatePressed on its held fragment for each
 * click on its view.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class SendClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onEditRotatePressed(fragment);
    }
    SendClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
