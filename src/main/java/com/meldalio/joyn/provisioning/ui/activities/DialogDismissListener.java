/*
 * Finishes the issues dialog activity when its dialog is dismissed. The activity's onDestroy
 * clears this listener before it dismisses the dialog itself.
 */
package com.meldalio.joyn.provisioning.ui.activities;

import android.content.DialogInterface;
import timber.log.Timber;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Activity to finish, fixed at construction.
     */
    final ProvisioningIssuesDialogActivity activity;

    DialogDismissListener(ProvisioningIssuesDialogActivity provisioningIssuesDialogActivity) {
        this.activity = provisioningIssuesDialogActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Timber.v("Dialog dismissed: finish activity", new Object[0]);
        this.activity.finish();
    }
}
