/*
 * Queued on connectionMonitor by sendText and sendBinary. It wraps the bytes in a buffer flagged
 * as binary or text and sends it on the data channel. If the client is not connected when the task
 * runs, the data is silently dropped.
 */
package com.calmetra.wmc.webaccess;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

final class SendTask implements Runnable {

    final WebRtcClient client;
    final byte[] data;
    final boolean binary;

    SendTask(WebRtcClient client, byte[] data, boolean binary) {
        this.client = client;
        this.data = data;
        this.binary = binary;
    }

    @Override
    public final void run() {
        if (client.isConnected()) {
            DataChannel.Buffer buffer = new DataChannel.Buffer(ByteBuffer.wrap(data), binary);
            client.dataChannel.send(buffer);
        }
    }

}
