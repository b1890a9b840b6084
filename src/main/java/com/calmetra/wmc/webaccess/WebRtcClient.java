/*
 * Runs the answering side of a WebRTC session. connect queues a ConnectTask2, which builds the
 * peer connection and calls handleRemoteOffer; that queues setting the remote offer and then
 * creating the answer. The observers then queue the local description and send the ICE candidates.
 * sendWebRtcAnswer posts an answer over the WebSocket. Work that touches the peer connection is
 * queued on connectionMonitor.
 */
package com.calmetra.wmc.webaccess;

import android.content.Context;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * Channel client that carries data over a WebRTC data channel, while the answer and ICE candidates
 * travel over the WebSocket. Its work is queued on connectionMonitor rather than run on the
 * caller's thread.
 */
public final class WebRtcClient extends ChannelClient {

    ConnectionManager manager;

    WebSocketClient webSocket;

    List<PeerConnection.IceServer> iceServers;

    PeerConnection peerConnection;

    PeerConnectionFactory peerConnectionFactory;

    DataChannel dataChannel;

    Timer timeoutTimer;

    /**
     * Per-attempt guard: ConnectTask2 resets it, and the first report from the timeout, an SDP
     * failure, the ICE state or the channel opening sets it.
     */
    boolean stateNotified;

    /**
     * Shared across the process, because the PeerConnectionFactory Android globals are initialized
     * once for all clients.
     */
    static boolean globalsInitialized;

    public WebRtcClient(WebSocketClient webSocket, ConnectionManager manager, IWebAccessLogger logger, List<PeerConnection.IceServer> iceServers) {
        super(logger);
        // Ping timeout for this transport, 5000 ms or 5 s.
        pingTimeoutMs = 5000;
        this.webSocket = webSocket;
        this.manager = manager;
        this.iceServers = iceServers;
    }

    void sendWebRtcAnswer(String transactionId, SessionDescription sessionDescription) {
        logger.debug("Web.WebRTCClient",
                "sendWebRtcAnswer; transactionId=" + transactionId + " ;sessionDescription="
                        + sessionDescription.description);

        if (webSocket == null || !webSocket.isConnected()) {
            logger.debug("Web.WebRTCClient", "Unable to send webRTC answer through WebSocket");
        } else {
            try {
                // The reply is the header built from d, res and webrtcOffer, followed by JSON with
                // tid echoing the offer's transaction id, the answer SDP and a status of 200.
                String message = MessageBuilder.buildHeader("d", "res", "webrtcOffer");
                JSONObject obj = new JSONObject();
                obj.put("tid", transactionId);
                obj.put("answer", sessionDescription.description);
                obj.put("status", 200);
                message += obj.toString();
                webSocket.sendText(message);
            } catch (JSONException e) {
                logger.debug("Web.WebRTCClient", "Unable to send webRTC answer through WebSocket; message="
                        + e.getMessage());
            }
        }
    }

    /**
     * Reports the outcome of this connect attempt to the manager, once per attempt.
     */
    void notifyConnectionState(boolean success) {
        if (!stateNotified) {
            manager.notifyConnectionState(success);
            stateNotified = true;
        }
    }

    private void sendBytes(byte[] data, boolean binary) {
        connectionMonitor.execute(new SendTask(this, data, binary));
    }

    public final void handleRemoteOffer(String transactionId, String remoteOfferSdp) {
        // Queued in this order so the remote offer is applied before createAnswer runs, because
        // WebRTC needs a remote offer before it can create an answer.
        connectionMonitor.execute(new SetRemoteDescriptionTask(this, remoteOfferSdp));
        connectionMonitor.execute(new CreateAnswerTask(this, transactionId));
    }

    public final void connect(String transactionId, String remoteOfferSdp, Context c) {
        connectionMonitor.execute(new ConnectTask2(this, c, transactionId, remoteOfferSdp));
    }

    public final void addRemoteCandidate(IceCandidate iceCandidate) {
        connectionMonitor.execute(new AddIceCandidateTask(this, iceCandidate));
    }

    @Override
    protected final String getTransportName() {
        return "WebRTC";
    }

    @Override
    public final void disconnect() {
        super.disconnect();
        // Cleared at once, before CloseTask runs, so isConnected turns false immediately and any
        // SendTask that runs later drops its data.
        connected = false;
        connectionMonitor.execute(new CloseTask(this));
    }

    @Override
    public final void sendText(String data) {
        // Sent with the binary flag off, so the peer receives it as a text message.
        sendBytes(data.getBytes(), false);
    }

    @Override
    public final void sendBinary(byte[] data) {
        sendBytes(data, true);
        // Logged after the send is queued. Arrays.copyOf always returns 200 bytes, zero-padding
        // shorter data and cutting longer data, so the preview decodes exactly 200 bytes as UTF-8.
        logger.debug("Web.WebRTCClient",
                "Sending splitted binary data on WebRTC; data: "
                        + new String(Arrays.copyOf(data, 200), Charset.forName("UTF8")));
    }

    @Override
    public final boolean isConnected() {
        // Returns only the flag, which the data channel's OPEN state sets to true and which close,
        // disconnect and a new connect set to false.
        return connected;
    }

}
