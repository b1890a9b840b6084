/*
 * Queued by AnswerSdpObserver once an answer exists. It applies that answer as the local
 * description, with LocalSdpObserver receiving this task so it can reach transactionId and the
 * description. It does nothing if the peer connection was already disposed.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.SessionDescription;

final class SetLocalDescriptionTask implements Runnable {

    final WebRtcClient client;
    final String transactionId;
    final SessionDescription sessionDescription;

    SetLocalDescriptionTask(WebRtcClient client, String transactionId,
            SessionDescription sessionDescription) {
        this.client = client;
        this.transactionId = transactionId;
        this.sessionDescription = sessionDescription;
    }

    @Override
    public final void run() {
        if (client.peerConnection != null) {
            client.peerConnection
                    .setLocalDescription(new LocalSdpObserver(this), sessionDescription);
        }
    }
}
