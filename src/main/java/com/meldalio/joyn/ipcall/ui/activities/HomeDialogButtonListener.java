/*
 * Handles the dialog's buttons: the positive button opens the home screen, and every button
 * dismisses the dialog.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

final class HomeDialogButtonListener implements BaseDialog.DialogButtonListener
{
    final VideoCallHistoryActivity activity;

    HomeDialogButtonListener(final VideoCallHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            HomeActivity.launch(activity);
        }
        // Dismissal sits outside the check, so negative and neutral clicks also close the dialog.
        dialog.dismiss();
    }
}
