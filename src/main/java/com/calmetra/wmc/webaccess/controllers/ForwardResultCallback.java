/*
 * Reports the result of a forward-messages operation to the web client that asked for it, as a
 * "forward" response. The reply holds the stored transaction id and the status code, plus the info
 * text when the operation failed. It goes out through the controller's webAccess to the stored
 * client.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback to notify results of forward messages operation.
 */
final class ForwardResultCallback implements IWebAccessChat.SimpleChatCallback {
    final ChatController2 chatController;
    final String transactionId;
    final ChannelClient client;

    ForwardResultCallback(ChatController2 chatController, String transactionId, ChannelClient client) {
        this.chatController = chatController;
        this.transactionId = transactionId;
        this.client = client;
    }

    @Override
    public void onResult(boolean success, int statusCode, String info) {
        try {
            final String action = MessageBuilder.buildPrefix("d",
                    "res", "forward");
            final JSONObject response = new JSONObject();
            response.put("tid", transactionId);
            response.put("status", statusCode);
            // The info text is omitted whenever success is true, even if it is non-null.
            if (!success) {
                response.put("info", info);
            }

            final String message = action + response.toString();
            chatController.webAccess.sendData(transactionId, message, client);

        } catch (JSONException e) {
            // If building the JSON fails, no reply is sent; the log names the transaction id of
            // the request left unanswered.
            chatController.webAccess.debug("Web.ChatController", "Unable to create response object "
                    + "transactionId: " + transactionId + "; message: " + e.getMessage());
        }
    }
}
