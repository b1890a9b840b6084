/*
 * Dismisses the held dialog whenever a dismiss callback reaches this listener, and skips a null
 * dialog; ProvisioningDialogs registers each dialog as its own listener.
 */
package com.meldalio.joyn.provisioning;

import android.app.Dialog;
import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final Dialog dialog;

    DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
