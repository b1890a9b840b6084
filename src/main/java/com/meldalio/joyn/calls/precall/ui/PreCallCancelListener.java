package com.meldalio.joyn.calls.precall.ui;

import android.content.DialogInterface;

final class PreCallCancelListener implements DialogInterface.OnCancelListener {

    final CallComposerPresenter fragment;

    PreCallCancelListener(final CallComposerPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs when the dialog is dismissed without a button and passes PICTURE to the options
        // panel.
        fragment.optionsPanel.areOptionsSelected(PreCallOption.PICTURE);
    }
}
