/*
 * Click listener that forwards each click on its view to PreviewFragment.onSendPressed on the
 * fragment it was built with.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    @Override
    public final void onClick(View view) {
        PreviewFragment.onSendPressed(fragment);
    }
    CancelClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }
}
