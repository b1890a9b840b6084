/*
 * Handles the answer to RcsAccessChecker's roaming dialog: any button marks external calls
 * handled, and only the positive button stores roaming authorization in RcsSettings and reruns the
 * checker's full check.
 */
package com.meldalio.joyn.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import timber.log.Timber;

final class RoamingDialogListener implements BaseDialog.DialogButtonListener {

    RoamingDialogListener(RcsAccessChecker owner) {
        this.owner = owner;
    }

    final RcsAccessChecker owner;

    @Override
    public final void onButtonClick(Dialog dialog, int whichButton) {
        owner.externalCallsHandled = true;
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            Timber.tag(toString())
                    .v("Authorized roaming to start Rcs service");
            // With authorization stored, the roaming step passes on the rerun; declining leaves
            // the start unpending and runs nothing.
            RcsSettings.getInstance().setRoamingAuthorizationState(true);
            owner.checkAccessSynchronized();
        }
    }
}
