/*
 * Runs on the UI thread to show an info dialog saying the terms response failed, then dismisses
 * the terms dialog.
 */
package com.meldalio.joyn.terms.ui.sip;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;

final class ShowAcceptErrorTask implements Runnable {

    final SipTermsRequestDialog dialog;

    ShowAcceptErrorTask(SipTermsRequestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        new InfoDialog.Builder(dialog.getContext()).setTitleResId(R.string.terms_accept_error_title)
            .setMessageResId(R.string.terms_accept_error_text).setButtonLabelRes(R.string.terms_accept).create().show();
        dialog.dismiss();
    }
}
