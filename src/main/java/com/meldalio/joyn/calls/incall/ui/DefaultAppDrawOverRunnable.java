/*
 * Opens the dialog activity that asks for the draw-over-other-apps permission. It uses a new task
 * because it starts from the presenter's context; the default-app pre-call runnable posts it with
 * a one-second delay.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.Intent;

import com.meldalio.joyn.calls.incall.ui.activities.DrawOverPermissionDialogActivity;

final class DefaultAppDrawOverRunnable implements Runnable {

    final CallPresenterDefaultApp presenter;

    DefaultAppDrawOverRunnable(CallPresenterDefaultApp presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        Intent drawOverPermissionIntent = new Intent(presenter.context, DrawOverPermissionDialogActivity.class);
        drawOverPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        presenter.context.startActivity(drawOverPermissionIntent);
    }

}
