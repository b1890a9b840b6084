/*
 * Closes the capture activity once its dialog is dismissed. It reaches the activity through the
 * capture callback that created it, not through a reference of its own.
 */
package com.meldalio.joyn.panorama.ui.activities;

final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {

    final PanoramaCaptureCallback callback;

    DialogDismissListener(final PanoramaCaptureCallback callback) {

        this.callback = callback;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {

        this.callback.activity.finish();
    }
}
