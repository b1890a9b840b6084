/*
 * Finishes the issues dialog activity when its dialog is cancelled, so the blank host screen never
 * stays open once the dialog is gone.
 */
package com.meldalio.joyn.provisioning.ui.activities;

import android.content.DialogInterface;
import timber.log.Timber;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Activity to finish, fixed at construction.
     */
    final ProvisioningIssuesDialogActivity activity;

    DialogCancelListener(ProvisioningIssuesDialogActivity provisioningIssuesDialogActivity) {
        this.activity = provisioningIssuesDialogActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Timber.v("Dialog canceled: finish activity", new Object[0]);
        this.activity.finish();
    }
}
