/*
 * Dialog cancel callback that, when a dialog is cancelled, passes the PICTURE option to the
 * presenter's options panel through areOptionsSelected.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.content.DialogInterface;

final class PreCallCancelListener implements DialogInterface.OnCancelListener {

    final CallComposerPresenter presenter;

    PreCallCancelListener(final CallComposerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        presenter.optionsPanel.areOptionsSelected(PreCallOption.PICTURE);
    }
}
