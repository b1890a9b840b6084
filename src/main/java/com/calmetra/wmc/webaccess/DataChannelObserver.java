/*
 * Connects the events of the data channel opened by the remote peer to the WebRtcClient. Incoming
 * buffers become binary messages or UTF-8 text messages, and state changes mark the client open or
 * closed.
 */
package com.calmetra.wmc.webaccess;

import java.nio.charset.Charset;

import org.webrtc.DataChannel;

final class DataChannelObserver implements DataChannel.Observer {

    final PeerConnectionObserver observer;

    DataChannelObserver(PeerConnectionObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onBufferedAmountChange(long amount) {
        observer.connectTask.client.logger
                .debug("Web.WebRTCClient", "onBufferedAmountChange; amount=" + amount);
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        // Copies only the bytes from the buffer's current position up to its limit into a new
        // array of exactly that size.
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        if (buffer.binary) {
            observer.connectTask.client.onBinaryMessage(bytes);
        } else {
            String data = new String(bytes, Charset.forName("UTF-8"));
            observer.connectTask.client.onTextMessage(data);
        }
    }

    @Override
    public final void onStateChange() {
        // The state is read from the client's current channel, which DisposeTask may already have
        // set to null.
        if (observer.connectTask.client.dataChannel == null) return;

        switch (observer.connectTask.client.dataChannel.state()) {
            case CONNECTING:
                break;

            case OPEN:
                observer.connectTask.client.connected = true;
                observer.connectTask.client.onOpen();

                // An open channel counts as success for this attempt, but only if the timeout, ICE
                // or SDP paths have not reported an outcome yet.
                if (!observer.connectTask.client.stateNotified) {
                    observer.connectTask.client.manager.notifyConnectionState(true);
                    observer.connectTask.client.stateNotified = true;
                }
                break;

            case CLOSING:
                break;

            // Only the flag and onClose change here; the channel and peer connection are not
            // disposed on this path.
            case CLOSED:
                observer.connectTask.client.connected = false;
                observer.connectTask.client.onClose(-1, "dataChannel closed");
                break;
        }
    }

}
