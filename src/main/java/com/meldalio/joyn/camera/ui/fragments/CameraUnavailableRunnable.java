/*
 * Shows a one-button info dialog saying the camera is not available, and finishes the hosting
 * activity through FinishOnDismissListener once the dialog is dismissed.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.app.Dialog;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;

final class CameraUnavailableRunnable implements Runnable {
    final CameraFragment owner;

    CameraUnavailableRunnable(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void run() {
        Dialog dialog = new InfoDialog.Builder(this.owner.getContext()).setTitleResId(R.string.camera_not_available_title).setMessageResId(R.string.camera_not_available_message).setButtonLabelRes(R.string.camera_not_available_button).create();
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        // Touching outside and pressing back are both turned off, so the dialog cannot be closed
        // that way and the activity cannot finish early through them.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
