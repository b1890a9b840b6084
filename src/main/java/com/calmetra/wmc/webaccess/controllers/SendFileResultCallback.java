/*
 * Completes the reply to a send-file request. Its creator passes in a response JSON and a prefix
 * that are already built. When the send finishes, this callback adds the outcome and sends the
 * prefix plus the JSON to the stored client under the stored transaction id. On failure, the code
 * and cause are added; on success, the entry id, its non-empty type, and status 200.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.objects.WebEntry;

import org.json.JSONException;
import org.json.JSONObject;

final class SendFileResultCallback implements IWebAccessChat.SendMessageCallback {
    final ChatController2 chatController;
    /**
     * This is the caller's object and put changes it in place, so any fields it already holds
     * appear in the final reply.
     */
    final JSONObject response;
    final String transactionId;
    final String prefix;
    final ChannelClient client;

    SendFileResultCallback(ChatController2 chatController, JSONObject response, String transactionId,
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
            // The failure code itself becomes the status, so the client sees whatever code the
            // chat layer reported.
            response.put("status", code);
            response.put("info", cause);
            chatController.webAccess.sendData(transactionId, prefix + response.toString(), client);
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
            // A null or empty type is left out rather than sent as an empty string.
            if (!TextUtils.isEmpty(msg.getType())) {
                response.put("type", msg.getType());
            }
            response.put("status", 200);
            chatController.webAccess.sendData(transactionId, prefix + response.toString(), client);
        } catch (JSONException e) {
            chatController.webAccess.debug("Web.ChatController",
                    "Unable to create response object; message: " + e.getMessage());
        }
    }
}
