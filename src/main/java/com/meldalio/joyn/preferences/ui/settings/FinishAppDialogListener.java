/*
 * Button listener for the finish-application dialog. Any button dismisses the dialog and finishes
 * the hosting activity if the fragment is still attached. Only the positive button, whose
 * DialogInterface value is -1, also calls resetAutoActivatePending on the fragment and then shuts
 * the whole application down through RcsApplication.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

/*
 * Listener for "finish application" dialog
 */
final class FinishAppDialogListener implements BaseDialog.DialogButtonListener {

    final ServiceSettingsFragment fragment;

    @Override
    public final void onButtonClick(final Dialog dialog, final int buttonId) {
        dialog.dismiss();
        final FragmentActivity activity = this.fragment.getActivity();
        if(activity != null) {
            activity.finish();
        }

        if(buttonId == -1) {
            ServiceSettingsFragment.resetAutoActivatePending(this.fragment);
            RcsApplication.getInstance().finishApplication();
        }

    }

    FinishAppDialogListener(final ServiceSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
