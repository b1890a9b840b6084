/*
 * Dismisses the wrapped BaseDialog when run, but only while it is still showing; a dialog already
 * closed is left untouched.
 */
package com.meldalio.joyn.common.ui.dialogs;

/**
 * Runnable to dismiss a dialog
 */
final class DismissRunnable implements Runnable {
    final BaseDialog dialog;

    DismissRunnable(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
