package com.meldalio.joyn.calls.precall.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener
 */
final class PreCallItemClickListener implements AdapterView.OnItemClickListener {

    final CallComposerPresenter fragment;

    PreCallItemClickListener(final CallComposerPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id chosen by the adapter picks the action, not the position. Any other id does
        // nothing.
        if (2131820808L == id) {
            fragment.openCamera();
        } else if (2131820809L == id) {
            fragment.openGallery();
        }
    }
}
