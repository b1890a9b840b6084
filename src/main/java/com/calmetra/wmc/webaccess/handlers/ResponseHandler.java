/*
 * Passes responses from the web side to one listener keyed by transaction id and decides whether
 * each counts as activity. handleResponse parses the payload, requires a tid and calls the
 * listener, and only then reads the command. A response with no command, or with any command other
 * than generateCode and refreshPushId, restarts the idle-disconnect timer. A missing payload is
 * ignored. A missing tid is logged, never reaches the listener and does not restart the timer.
 */
package com.calmetra.wmc.webaccess.handlers;

import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.listeners.JsonResponseListener;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ResponseHandler
 *
 */
public final class ResponseHandler {
    /**
     * Response listener
     */
    private JsonResponseListener responseListener;

    /**
     * Constructor
     *
     * @param responseListener Response listener
     */
    public ResponseHandler(JsonResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Handle method for a response object
     *
     * @param json         Response object
     * @param webAccess    Web access
     */
    public final void handleResponse(String json, WebAccess webAccess) {

        JSONObject jsonPayload = MessageBuilder.parsePayload(json, webAccess);

        if (jsonPayload != null) {
            boolean startIdleTimer = false;
            try {
                String transactionId = jsonPayload.getString("tid");
                // The listener receives every response that has a tid, including the two commands
                // that leave the timer alone.
                responseListener.onResponse(transactionId, jsonPayload);
                String command = MessageBuilder.getCommand(json);
                // A response without a command still counts as activity.
                if (command == null) {
                    startIdleTimer = true;
                } else {
                    switch (command) {
                        case "generateCode":
                        case "refreshPushId":
                            break;
                        default:
                            startIdleTimer = true;
                            break;
                    }
                }
            } catch (JSONException ex) {
                // The log line includes the full raw response text.
                webAccess.debug("Web.ResponseHandler", "Unable to handle response for command: " + json + "; code: " + ex.getMessage());
            }
            if (startIdleTimer) {
                webAccess.startIdleDisconnectTimer();
            }
        }
    }

}
