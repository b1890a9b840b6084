/*
 * Finishes the camera screen's activity when the camera-unavailable dialog is dismissed, reaching
 * the fragment through the runnable that built the dialog.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final CameraUnavailableRunnable owner;

    FinishOnDismissListener(CameraUnavailableRunnable cameraUnavailableRunnable) {
        this.owner = cameraUnavailableRunnable;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        FragmentActivity activity = this.owner.owner.getActivity();
        // getActivity returns null while the fragment is detached, and in that case nothing is
        // finished.
        if (activity != null) {
            activity.finish();
        }
    }
}
