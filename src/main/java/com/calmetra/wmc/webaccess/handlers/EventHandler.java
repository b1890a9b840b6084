/*
 * Dispatches event messages from the web side by command name and keeps the idle-disconnect timer
 * running. handleEvent takes the command and JSON payload from the raw text with MessageBuilder.
 * It runs the matching case against WebAccess, ConnectionManager, Preferences or the chat
 * controller, and a flag records whether the event counts as activity. After the switch, including
 * after a logged JSON or number error, the idle timer restarts only when that flag was set.
 * authFailed, sigChannelClosed, unknown commands and pageFocusChanged without focus never set it.
 */
package com.calmetra.wmc.webaccess.handlers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.ConnectionManager;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.controllers.ChatController2;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;
import com.calmetra.wmc.webaccess.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * The Class EventHandler
 *
 */
public final class EventHandler {

    /**
     * Handler
     */
    private ChatController2 chatHandler;

    /**
     * Constructor
     *
     * @param chatHandler Chat handler
     */
    public EventHandler(ChatController2 chatHandler) {
        this.chatHandler = chatHandler;
    }

    /**
     * Handle event
     *
     * @param json          Event object
     * @param client        Channel client
     * @param webAccess         Web access
     * @param connectionManager Connection manager
     */
    public final void handleEvent(String json, ChannelClient client,
                                  WebAccess webAccess, ConnectionManager connectionManager) {

        String command = MessageBuilder.getCommand(json);
        JSONObject jsonPayload = MessageBuilder.parsePayload(json, webAccess);

        // An empty or missing command drops the message with no log and no timer restart. The
        // payload, by contrast, may be null.
        if (!TextUtils.isEmpty(command)) {
            // Each case sets the flag only after its own work. A case that throws part way leaves
            // the flag false and the timer is not restarted.
            boolean startIdleTimer = false;
            try {

                switch (command) {
                    case "authOk":
                        startIdleTimer = true;
                        break;
                    case "authFailed":
                        // Stored tokens are wiped only when at least one is non-empty. Either way
                        // the idle timer is stopped and the socket is disconnected.
                        if (!TextUtils.isEmpty(Preferences.getWebAccessToken(webAccess.getContext())) || !TextUtils.isEmpty(Preferences.getWebAccessAuthToken(webAccess.getContext()))) {
                            Preferences.setWebAccessToken(webAccess.getContext(), "");
                            Preferences.setWebAccessAuthToken(webAccess.getContext(), "");
                            Preferences.setWebAccessTokenValid(webAccess.getContext(), false);
                        }

                        webAccess.stopIdleDisconnectTimer();
                        webAccess.disconnectWebSocketClient();
                        break;
                    case "webrtcCandidate":
                        if (jsonPayload != null) {
                            // All three candidate fields are required. If one is missing, the call
                            // throws, the candidate is not passed on and the timer is not
                            // restarted.
                            IceCandidate candidate = new IceCandidate(jsonPayload.getString("sdpMid"), jsonPayload.getInt("sdpMLineIndex"), jsonPayload.getString("candidate"));

                            webAccess.iceCandidateReceived(candidate);
                        }
                        startIdleTimer = true;
                        break;
                    case "sigChannelCreated":
                        // If protocol is absent, getString throws, so the reconnect flag, the
                        // disconnect-timer stop and the idle restart below are all skipped.
                        if (jsonPayload != null) {
                            // only checks that the protocol field is present
                            jsonPayload.getString("protocol");
                        }

                        webAccess.shouldReconnect(true);
                        webAccess.stopDisconnectTimer();
                        startIdleTimer = true;
                        break;
                    case "sigChannelClosed":
                        // A closed channel turns reconnecting off, resets the connection and
                        // starts the disconnect timer. It does not restart the idle timer.
                        webAccess.shouldReconnect(false);
                        connectionManager.resetConnection();

                        webAccess.startDisconnectTimer();
                        break;
                    case "logout":
                        // sign out the account
                        webAccess.logout(false);
                        startIdleTimer = true;
                        break;
                    case "isTyping":
                        // The payload is passed on even when null.
                        chatHandler.sendIsTyping(jsonPayload);
                        startIdleTimer = true;
                        break;
                    case "activeChat":
                        chatHandler.setActiveChat(jsonPayload);
                        startIdleTimer = true;
                        break;
                    case "contentAck":
                        if (jsonPayload == null) {
                            startIdleTimer = true;
                            break;
                        }
                        String tid = jsonPayload.getString("tid");
                        Integer status = jsonPayload.has("status") ? jsonPayload.getInt("status") : 0; // if status is not available, then treat it as if it is not a part of the ack. i.e. ignore the status and only advance the packet sequence

                        // Any status other than 200 or 403 lands in the else branch, including the
                        // 0 used when status is absent.
                        if (status == 200 || status == 403) { // finish and/or cancel the content transfer
                            webAccess.removeFileContentTransaction(tid);
                        } else { // advance the packet sequence and send the next packet
                            if (jsonPayload.has("packet")) { // single packet
                                // Packet numbers from the web side start at 1. For example, packet
                                // 3 acknowledges index 2.
                                int sequenceNumber = Integer.valueOf(jsonPayload.getInt("packet"));
                                webAccess.packetAcknowledged(tid, sequenceNumber - 1); // Web access is 0 based
                            } else if (jsonPayload.has("packets")) { // multiple packets
                                // Each entry is shifted the same way. For example, packets [1, 2,
                                // 5] become indexes [0, 1, 4], acknowledged in one call.
                                JSONArray array = jsonPayload.getJSONArray("packets");
                                List<Integer> sequenceNumbers = new ArrayList<>();

                                for (int ii = 0; ii < array.length(); ii++)
                                    sequenceNumbers.add(array.getInt(ii) - 1); // Web access is 0 based
                                webAccess.packetsAcknowledged(tid, sequenceNumbers);
                            }
                            // The next packet is sent even when the ack carries neither packet nor
                            // packets, so a bare ack still moves the transfer forward.
                            webAccess.sendNextFileDataPacket(tid, client);
                        }
                        startIdleTimer = true;
                        break;
                    case "loggedIn":
                        /*
                        The payload structure for this command has the following structure:
                        {
                            sessionToken: ...
                        }
                     */
                        if (jsonPayload == null) {
                            startIdleTimer = true;
                            break;
                        }
                        // Besides sessionToken, the payload may carry a browser user agent, stored
                        // only when non-empty.
                        String browserUserAgent = jsonPayload.optString("browserUserAgent", "");
                        if (!TextUtils.isEmpty(browserUserAgent))
                            connectionManager.setBrowserUserAgent(browserUserAgent, false);
                        // An empty or absent sessionToken leaves the stored token unchanged.
                        String sessionToken = jsonPayload.optString("sessionToken");
                        if (!TextUtils.isEmpty(sessionToken))
                            Preferences.setWebAccessToken(webAccess.getContext(), sessionToken);
                        startIdleTimer = true;
                        break;
                    case "pageFocusChanged":
                        /*
                        The payload structure for this command has the following structure:
                        {
                            focus: boolean
                        }
                     */
                        boolean focus = jsonPayload != null && jsonPayload.optBoolean("focus", false);
                        webAccess.setWebHasFocus(focus);
                        chatHandler.notifyFocusChanged(focus);
                        // Gaining focus counts as activity; losing it does not restart the timer.
                        startIdleTimer = focus;
                        break;
                    default:
                        break;
                }
            } catch (JSONException | NumberFormatException ex) {
                // The log line includes the full raw event text.
                webAccess.debug("Web.EventHandler", "Unable to handle event from command: " + json + "; code: " + ex.getMessage());
            }
            if (startIdleTimer) {
                webAccess.startIdleDisconnectTimer();
            }
        }
    }
}
