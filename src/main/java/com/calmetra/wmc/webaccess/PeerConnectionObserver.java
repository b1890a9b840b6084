/*
 * Handles the peer connection events of the attempt started by one ConnectTask2 and acts on three
 * of them. It adopts the data channel the remote side opens, forwards each local ICE candidate to
 * the server over the WebSocket, and turns the ICE connection state into one success or failure
 * report per attempt. The other callbacks only log. It reaches the client through the ConnectTask2
 * it was built with.
 */
package com.calmetra.wmc.webaccess;

import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

final class PeerConnectionObserver implements PeerConnection.Observer {

    final ConnectTask2 connectTask;

    PeerConnectionObserver(ConnectTask2 connectTask) {
        this.connectTask = connectTask;
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onAddStream; mediaStream=" + mediaStream.toString());
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onDataChannel; dataChannel=" + dataChannel.label());

        // The new channel's observer is registered before the old channel's observer is removed
        // and the field is replaced, so only the newest channel stays attached to the client.
        dataChannel.registerObserver(new DataChannelObserver(this));

        if (connectTask.client.dataChannel != null) {
            connectTask.client.dataChannel.unregisterObserver();
        }

        connectTask.client.dataChannel = dataChannel;
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onIceCandidate; iceCandidate=" + iceCandidate.toString());

        // Assigned only on the send path. When the WebSocket is missing or not connected, the
        // candidate is logged and not sent.
        String message = null;

        connectTask.client.logger
                .debug("Web.WebRTCClient", "sendIceCandidate: " + iceCandidate.toString());

        // isConnected is checked as well, because a WebSocket that is not null may still be
        // disconnected.
        if (connectTask.client.webSocket == null || !connectTask.client.webSocket.isConnected()) {
            connectTask.client.logger
                    .debug("Web.WebRTCClient", "Unable to send IceCandidate through WebSocket");
        } else {
            try {
                // The sent text is the header built from d, evt and webrtcCandidate with the JSON
                // object appended and no separator. The JSON keys carry sdpMid, sdpMLineIndex and
                // the candidate's sdp under the name candidate.
                message = MessageBuilder.buildHeader("d", "evt", "webrtcCandidate");
                JSONObject obj = new JSONObject();
                obj.put("sdpMid", iceCandidate.sdpMid);
                obj.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                obj.put("candidate", iceCandidate.sdp);
                message += obj.toString();
                connectTask.client.webSocket.sendText(message);
            } catch (JSONException e) {
                connectTask.client.logger
                        .debug("Web.WebRTCClient", "Unable to send IceCandidate through WebSocket; message="
                                + e.getMessage());
            }
        }
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onIceConnectionChange; iceConnectionState="
                + iceConnectionState.toString());

        // Only CONNECTED, COMPLETED, DISCONNECTED and FAILED change state. Other ICE states, such
        // as NEW or CHECKING, are only logged.
        switch (iceConnectionState) {
            case CONNECTED:
            case COMPLETED:
                if (!connectTask.client.stateNotified) {
                    connectTask.client.manager.notifyConnectionState(true);
                    connectTask.client.stateNotified = true;
                }
                break;

            // DISCONNECTED first queues a full close through disconnect and then falls into
            // FAILED. A failure is reported only if nothing was reported yet this attempt, so a
            // drop after success closes without a second report.
            case DISCONNECTED:
                connectTask.client.disconnect();
                // falls through to report the failure
            case FAILED:
                if (!connectTask.client.stateNotified) {
                    connectTask.client.manager.notifyConnectionState(false);
                    connectTask.client.stateNotified = true;
                }
                break;

            default:
                // ignore
                break;
        }
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean state) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onIceConnectionReceivingChange; state=" + state);
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        connectTask.client.logger.debug("Web.WebRTCClient",
                "onIceGatheringChange; iceGatheringState=" + iceGatheringState.toString());
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
        connectTask.client.logger.debug("Web.WebRTCClient", "onRemoveStream; mediaStream=" + mediaStream.toString());
    }

    @Override
    public final void onRenegotiationNeeded() {
        connectTask.client.logger.debug("Web.WebRTCClient", "onRenegotiationNeeded");
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
        connectTask.client.logger.debug("Web.WebRTCClient",
                "onSignalingChange; signalingState=" + signalingState.toString());
    }

}
