/*
 * Closes the hosting activity when any dialog button is pressed, but only once the fragment has a
 * map controller. The button index is ignored.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class SharedMapDialogConfirmListener implements BaseDialog.DialogButtonListener {

    final SharedMapFragment fragment;

    SharedMapDialogConfirmListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.meldalio.joyn.common.ui.dialogs.BaseDialog.DialogButtonListener
    public final void onButtonClick(Dialog dialog, int i) {
        if (this.fragment.mapController != null) {
            this.fragment.getActivity().finish();
        }
    }
}
