/*
 * Releases what a connect attempt created, in this order: the timeout timer, the data channel, the
 * peer connection and then their factory. Each field is set to null after release, so a later run,
 * inline from ConnectTask2 or queued from CloseTask, skips anything already released.
 */
package com.calmetra.wmc.webaccess;

final class DisposeTask implements Runnable {

    final WebRtcClient client;

    DisposeTask(WebRtcClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (client.timeoutTimer != null) {
            client.timeoutTimer.cancel();
            client.timeoutTimer.purge();
            client.timeoutTimer = null;
        }

        if (client.dataChannel != null) {
            client.dataChannel.dispose();
            client.dataChannel = null;
        }

        if (client.peerConnection != null) {
            client.peerConnection.dispose();
            client.peerConnection = null;
        }

        if (client.peerConnectionFactory != null) {
            client.peerConnectionFactory.dispose();
            client.peerConnectionFactory = null;
        }
    }

}
