/*
 * Turns the chat API's answer to a cancel-file-transfer request into a reply to the web client,
 * for the transaction id and channel client that ChatController2.cancelFileTransfer gave it. On
 * onResult it sends the "cancelFileTransfer" response header followed by JSON holding tid and
 * status, plus info when the call failed. The reply goes through the controller's webAccess on the
 * same channel as the request. A JSONException sends nothing and is only logged, with the file id.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class CancelFileTransferCallback implements IWebAccessChat.SimpleChatCallback {

    final ChatController2 controller;
    final String transactionId;
    final ChannelClient responseHandler;
    /**
     * Kept only to name the file in the debug message when building the reply fails.
     */
    final int fileId;

    CancelFileTransferCallback(ChatController2 controller, String transactionId,
                               ChannelClient responseHandler, int fileId) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
        this.fileId = fileId;
    }

    @Override
    public final void onResult(boolean success, int errorCode, String reason) {
        try {
            String header = MessageBuilder.build("d", "res", "cancelFileTransfer");
            JSONObject obj = new JSONObject();
            obj.put("tid", transactionId);
            // Status is whatever errorCode the chat API reported; the reason text is added only
            // when success is false.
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
