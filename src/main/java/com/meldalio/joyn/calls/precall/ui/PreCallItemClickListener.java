/*
 * Routes taps in an adapter-backed list to the presenter by the row's id: one fixed id opens the
 * camera, another opens the gallery, and any other id is ignored.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener
 */
final class PreCallItemClickListener implements AdapterView.OnItemClickListener {

    final CallComposerPresenter presenter;

    PreCallItemClickListener(final CallComposerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (2131820808L == id) {
            presenter.openCamera();
        } else if (2131820809L == id) {
            presenter.openGallery();
        }
    }
}
