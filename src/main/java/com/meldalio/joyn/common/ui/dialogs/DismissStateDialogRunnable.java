/*
 * Posted by StateDialog.show to close that dialog after its delay; the isShowing check skips a
 * dialog that was already closed.
 */
package com.meldalio.joyn.common.ui.dialogs;

/**
 * Runnable to dismiss a state dialog
 */
final class DismissStateDialogRunnable implements Runnable {
    final StateDialog dialog;

    DismissStateDialogRunnable(StateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
