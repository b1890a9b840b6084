/*
 * Queued by handleRemoteOffer after the remote description task. It asks the peer connection for
 * an SDP answer, with AnswerSdpObserver receiving the result, and does nothing if the connection
 * was already disposed.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.MediaConstraints;

final class CreateAnswerTask implements Runnable {

    final WebRtcClient client;
    final String transactionId;

    CreateAnswerTask(WebRtcClient client, String transactionId) {
        this.client = client;
        this.transactionId = transactionId;
    }

    @Override
    public final void run() {
        if (client.peerConnection != null) {
            client.peerConnection.createAnswer(new AnswerSdpObserver(this), new MediaConstraints());
        }
    }

}
