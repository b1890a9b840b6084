/*
 * Posted by IncomingPropertiesListener so the controller reapplies the stored incoming orientation
 * when the view's queue runs it.
 */
package com.meldalio.joyn.ipcall.ui;

final class OrientationRefreshRunnable implements Runnable {

    final IncomingPropertiesListener listener;

    OrientationRefreshRunnable(IncomingPropertiesListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.controller.updateIncomingOrientation();
    }

}
