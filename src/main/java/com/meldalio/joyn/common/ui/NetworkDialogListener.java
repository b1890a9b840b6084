/*
 * Handles the answer to RcsAccessChecker's no-data-connection dialog: the positive button reports
 * a failed network check and opens the wireless settings screen, any other button reports success
 * and reruns the full configured check under the checker's lock.
 */
package com.meldalio.joyn.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class NetworkDialogListener implements BaseDialog.DialogButtonListener {

    NetworkDialogListener(RcsAccessChecker owner) {
        this.owner = owner;
    }

    final RcsAccessChecker owner;

    @Override
    public final void onButtonClick(Dialog dialog, int whichButton) {
        // Either answer counts as handled, so the next onResume does not re-enable the network
        // dialog for the current intent.
        owner.externalCallsHandled = true;

        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            owner.view.onNetworkCheckResult(false);
            owner.view.getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            owner.view.onNetworkCheckResult(true);
            owner.checkAccessSynchronized();
        }
    }
}
