/*
 * Handles a click on the terms dialog. It queues a background task that sends acceptance or
 * rejection, then closes the dialog without waiting for the result.
 */
package com.meldalio.joyn.terms.ui.sip;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class DialogButtonListener implements BaseDialog.DialogButtonListener {

    final SipTermsRequestDialog dialog;

    DialogButtonListener(SipTermsRequestDialog sipTermsRequestDialog) {
        dialog = sipTermsRequestDialog;
    }
    @Override
    public void onButtonClick(Dialog dialog2, int buttonId) {
        // Only the positive button counts as accept; any other button id means reject.
        RcsApplication.getRcsComponent().getScheduledExecutor().execute(new TermsResponseTask(dialog, buttonId == DialogInterface.BUTTON_POSITIVE));
        dialog.dismiss();
    }

}
