/*
 * Turns the outcome of an add-participants chat operation into a reply for the web client that
 * asked for it. The reply is a JSON object with the stored transaction id and the status code. It
 * is put behind the "addParticipants" response prefix from MessageBuilder and sent through the
 * controller's webAccess to the stored ChannelClient.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class AddParticipantsCallback implements IWebAccessChat.SimpleChatCallback {
    final ChatController2 chatController;
    final String transactionId;
    final ChannelClient client;

    AddParticipantsCallback(ChatController2 chatController, String transactionId, ChannelClient client) {
        this.chatController = chatController;
        this.transactionId = transactionId;
        this.client = client;
    }

    @Override
    public void onResult(boolean success, int statusCode, String info) {
        try {
            final JSONObject response = new JSONObject();
            response.put("tid", transactionId);
            response.put("status", statusCode);
            // The info text is added only when success is false, so a successful reply holds just
            // tid and status.
            if (!success) {
                response.put("info", info);
            }

            final String action = MessageBuilder.buildPrefix("d",
                    "res", "addParticipants");
            final String message = action + response.toString();
            chatController.webAccess.sendData(transactionId, message, client);

        } catch (JSONException e) {
            // If the JSON cannot be built, the client gets no reply at all; only a debug line is
            // written.
            chatController.webAccess.debug("Web.ChatController", "Unable to add participants to group chat; code: " + e.getMessage());
        }
    }
}
