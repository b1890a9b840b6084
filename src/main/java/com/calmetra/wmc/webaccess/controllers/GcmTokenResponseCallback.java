/*
 * Answers a session-level request for the push token. The command name given at construction
 * becomes the action of an "s"-prefixed response. The response carries the transaction id and
 * either status 200 with the pushId or status 404. It is sent with sendSessionData.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class GcmTokenResponseCallback implements IWebAccessConfig.GcmTokenCallback {
    final ConfigController configController;
    final String command;
    final String transactionId;

    GcmTokenResponseCallback(ConfigController configController, String command, String transactionId) {
        this.configController = configController;
        this.command = command;
        this.transactionId = transactionId;
    }

    @Override
    public void onGcmToken(boolean success, String pushId) {
        try {
            String action = MessageBuilder.buildPrefix("s",
                    "res", command);
            JSONObject response = new JSONObject();
            response.put("tid", transactionId);
            // A failed lookup is reported as 404 and carries no pushId key.
            if (success) {
                response.put("status", 200);
                response.put("pushId", pushId);
            } else {
                response.put("status", 404);
            }
            String message = action + response.toString();
            // The third argument is null, so no RequestCallback is attached to this reply, unlike
            // the refresh request sent by KeepLoggedInCallback.
            configController.webAccess.sendSessionData(transactionId, message, null);
        } catch (JSONException | NumberFormatException e) {
            configController.webAccess.debug("Web.ConfigController",
                    "Unable to create response for " +
                            "command: " + command + "; code: " + e.getMessage());
        }
    }
}
