/*
 * Runs when the timer armed by ConnectTask2 fires. It reports a failed connection unless this
 * attempt already reported success or failure. DisposeTask cancels that timer.
 */
package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

final class ConnectTimeoutTask extends TimerTask {

    final ConnectTask2 connectTask;

    ConnectTimeoutTask(ConnectTask2 connectTask) {
        this.connectTask = connectTask;
    }

    @Override
    public final void run() {
        if (!connectTask.client.stateNotified) {
            connectTask.client.manager.notifyConnectionState(false);
            connectTask.client.stateNotified = true;
        }
    }

}
