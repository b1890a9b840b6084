/*
 * Turns the chat API's answer to an accept-file-transfer request into a reply to the web client.
 * ChatController2.acceptFileTransfer creates one per request, holding that request's transaction
 * id and channel client. When onResult runs, it builds a reply and sends it through the
 * controller's webAccess on that same channel. The reply is the "acceptFileTransfer" response
 * header followed by JSON holding tid and status, plus info only on failure. If the JSON cannot be
 * built, no reply is sent and only a debug line is logged.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class AcceptFileTransferCallback implements IWebAccessChat.SimpleChatCallback {

    final ChatController2 controller;
    final String transactionId;
    final ChannelClient responseHandler;
    /**
     * Used only in the debug message when the reply cannot be built.
     */
    final int fileId;

    AcceptFileTransferCallback(ChatController2 controller, String transactionId,
                               ChannelClient responseHandler, int fileId) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
        this.fileId = fileId;
    }

    @Override
    public final void onResult(boolean success, int errorCode, String reason) {
        try {
            String header = MessageBuilder.build("d", "res",
                    "acceptFileTransfer");
            JSONObject obj = new JSONObject();
            obj.put("tid", transactionId);
            // The chat API's errorCode is passed through as the status unchanged, on success as
            // well as on failure.
            obj.put("status", errorCode);
            if (!success) {
                obj.put("info", reason);
            }

            String reply = header + obj.toString();
            controller.webAccess.sendData(transactionId, reply, responseHandler);
        } catch (JSONException ex) {
            controller.webAccess.debug("Web.ChatController", "Unable to create response object fileId: " +
                    fileId + "; message: " + ex.getMessage());
        }
    }

}
