/*
 * Answers a create-group-chat request once the chat exists. The new group chat id goes into a
 * reply with the stored transaction id and status 200, behind the "createGroupChat" response
 * prefix. The reply is sent through the controller's webAccess to the client that asked.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for create group chat notifications.
 */
final class CreateGroupChatCallback implements IWebAccessChat.GroupChatCreatedCallback {
    final ChatController2 chatController;
    final String transactionId;
    final ChannelClient client;

    CreateGroupChatCallback(ChatController2 chatController, String transactionId, ChannelClient client) {
        this.chatController = chatController;
        this.transactionId = transactionId;
        this.client = client;
    }

    @Override
    public void onGroupChatCreated(String groupChatId) {

        try {
            JSONObject response = new JSONObject();
            response.put("tid", transactionId);
            response.put("status", 200);
            response.put("peer", groupChatId);
            final String action = MessageBuilder.buildPrefix("d", "res",
                    "createGroupChat");
            final String msg = action + response.toString();
            chatController.webAccess.sendData(transactionId, msg, client);
        } catch (JSONException e) {
            // A JSON failure leaves the client without any reply; the error message is only
            // logged.
            chatController.webAccess.debug("Web.ChatController",
                    "Unable to create group chat; code: " + e.getMessage());
        }
    }
}
