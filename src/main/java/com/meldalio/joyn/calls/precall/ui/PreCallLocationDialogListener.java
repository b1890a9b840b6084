/*
 * Reacts to the location dialog's buttons for the pre-call presenter. The positive button opens
 * the system location settings; any other button, if location was not checked beforehand and the
 * composer has no location, hands LOCATION to the options panel.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class PreCallLocationDialogListener implements BaseDialog.DialogButtonListener {

    final CallComposerPresenter presenter;
    final boolean locationChecked;

    PreCallLocationDialogListener(final CallComposerPresenter presenter, final boolean locationChecked) {
        this.presenter = presenter;
        this.locationChecked = locationChecked;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonId) {
        if (DialogInterface.BUTTON_POSITIVE == buttonId) {
            // show settings
            Intent location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The result for request code 14 comes back through PreCallActivity.onActivityResult,
            // which passes it to the presenter.
            presenter.screen.getActivity().startActivityForResult(location, 14);
        } else if(!locationChecked && presenter.composerView.getLocation() == null){
            presenter.optionsPanel.areOptionsSelected(PreCallOption.LOCATION);
        }
    }
}
