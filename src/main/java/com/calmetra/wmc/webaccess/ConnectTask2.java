/*
 * Starts a new answering connection attempt on connectionMonitor. It tears down any previous
 * state, arms a 60-second failure timeout, creates the factory and peer connection, and then
 * queues processing of the remote offer.
 */
package com.calmetra.wmc.webaccess;

import android.content.Context;

import java.util.Timer;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;

final class ConnectTask2 implements Runnable {

    final WebRtcClient client;
    final Context context;
    final String transactionId;
    final String remoteOfferSdp;

    ConnectTask2(WebRtcClient client, Context context, String transactionId, String remoteOfferSdp) {
        this.client = client;
        this.context = context;
        this.transactionId = transactionId;
        this.remoteOfferSdp = remoteOfferSdp;
    }

    @Override
    public final void run() {
        client.connected = false;
        client.cancelTimers();

        // Run inline; DisposeTask releases whatever timer, channel, connection and
        // factory the client holds when it runs, before new ones are assigned.
        new DisposeTask(client).run();

        // Cleared only after disposal, so the timeout, failure and open paths of this attempt can
        // report once between them.
        client.stateNotified = false;

        client.timeoutTimer = new Timer();
        // The delay is 60000 ms, which is 60 s. If no outcome has been reported by then,
        // ConnectTimeoutTask reports a failure.
        client.timeoutTimer.schedule(new ConnectTimeoutTask(this), 60000L);

        // The flag is static, so the Android globals are initialized once per process rather than
        // once per client.
        if (!WebRtcClient.globalsInitialized) {
            PeerConnectionFactory.initializeAndroidGlobals(context, true, false, false);
            WebRtcClient.globalsInitialized = true;
        }

        client.peerConnectionFactory = new PeerConnectionFactory();

        client.peerConnection = client.peerConnectionFactory
                .createPeerConnection(client.iceServers, new MediaConstraints(),
                        new PeerConnectionObserver(this));

        client.handleRemoteOffer(transactionId, remoteOfferSdp);
    }

}
