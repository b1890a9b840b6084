/*
 * Click listener that calls PreviewFragment.onEditDonePressed on its held fragment for every click
 * on its view.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class FlipClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onEditDonePressed(fragment);
    }
    FlipClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
