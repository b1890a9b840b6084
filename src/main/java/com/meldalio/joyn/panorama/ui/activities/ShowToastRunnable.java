/*
 * Shows a short toast whose text is a string resource formatted with the stored arguments. The
 * format comes from the activity's resources, while the toast itself uses the application context.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {

    final PanoramaCaptureActivity activity;

    final int messageId;

    final String[] args;

    ShowToastRunnable(final PanoramaCaptureActivity activity, final int messageId, final String[] args) {
        this.activity = activity;
        this.messageId = messageId;
        this.args = args;
    }

    @Override
    public final void run() {

        Toast.makeText(
                this.activity.getApplicationContext(),
                this.activity.getString(this.messageId, (Object[]) this.args),
                Toast.LENGTH_SHORT)
                .show();
    }
}
