/*
 * Click listener that hides the preview fragment's main options, through
 * PreviewFragment.hideMainOptions, on every click.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class RetakeClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.hideMainOptions(fragment);
    }
    RetakeClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
