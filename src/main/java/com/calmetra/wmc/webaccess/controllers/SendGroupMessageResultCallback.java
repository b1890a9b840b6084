/*
 * Completes the reply to a send-group-message request once the chat layer reports the outcome. The
 * creator supplies a partly filled response JSON and the prefix. Each branch adds its own fields
 * and sends the prefix followed by the JSON text to the stored client with the stored transaction
 * id. A failure adds the code as status and the cause as info; a success adds the entry id, its
 * type when non-empty, and status 200.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.objects.WebEntry;

import org.json.JSONException;
import org.json.JSONObject;

final class SendGroupMessageResultCallback implements IWebAccessChat.SendMessageCallback {
    final ChatController2 chatController;
    /**
     * This object is held by reference and changed with put, so fields placed in it by the creator
     * travel with the outcome fields.
     */
    final JSONObject response;
    final String transactionId;
    final String prefix;
    final ChannelClient client;

    SendGroupMessageResultCallback(ChatController2 chatController, JSONObject response, String transactionId,
                                   String prefix, ChannelClient client) {
        this.chatController = chatController;
        this.response = response;
        this.transactionId = transactionId;
        this.prefix = prefix;
        this.client = client;
    }

    @Override
    public void onFailed(int code, String cause) {
        try {
            // The status is the failure code as given, not a fixed value, and info carries the
            // cause text.
            response.put("status", code);
            response.put("info", cause);
            final String message = prefix + response.toString();
            chatController.webAccess.sendData(transactionId, message, client);

        } catch (JSONException e) {
            chatController.webAccess.debug("Web.ChatController",
                    "Unable to create response object "
                            + "code: " + code + ";"
                            + "cause: " + cause + "; "
                            + "message: " + e.getMessage());
        }
    }

    @Override
    public void onMessageSent(WebEntry msg) {
        try {
            response.put("id", msg.getId());
            // TextUtils.isEmpty treats both null and "" as empty, so the type key appears only
            // with real content.
            if (!TextUtils.isEmpty(msg.getType())) {
                response.put("type", msg.getType());
            }
            // Status 200 is set last, after id and type; the order does not affect the JSON sent.
            response.put("status", 200);
            final String message = prefix + response.toString();
            chatController.webAccess.sendData(transactionId, message, client);

        } catch (JSONException e) {
            chatController.webAccess.debug("Web.ChatController",
                    "Unable to create response object; message: " + e.getMessage());
        }
    }
}
