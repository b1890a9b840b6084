/*
 * Handles the buttons of the shared map dialog: the positive button starts the session, and the
 * negative button closes the activity.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class SharedMapDialogButtonListener implements BaseDialog.DialogButtonListener {

    final SharedMapFragment fragment;

    SharedMapDialogButtonListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.meldalio.joyn.common.ui.dialogs.BaseDialog.DialogButtonListener
    public final void onButtonClick(Dialog dialog, int i) {
        // -1 and -2 are the values of Android's DialogInterface.BUTTON_POSITIVE and
        // BUTTON_NEGATIVE; any other button index does nothing.
        if (i == -1) {
            this.fragment.sharedMapViewModel.startSession();
        } else if (i == -2) {
            this.fragment.getActivity().finish();
        }
    }
}
