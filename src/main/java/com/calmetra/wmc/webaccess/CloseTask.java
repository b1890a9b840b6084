/*
 * Queued on connectionMonitor by disconnect. It marks the client closed, cancels its timers,
 * queues the release of the WebRTC resources and then signals the close.
 */
package com.calmetra.wmc.webaccess;

final class CloseTask implements Runnable {

    final WebRtcClient client;

    CloseTask(WebRtcClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.connected = false;
        client.cancelTimers();

        client.connectionMonitor.execute(new DisposeTask(client));

        client.onClose(-1, "WebRTC Connection closed");
    }

}
