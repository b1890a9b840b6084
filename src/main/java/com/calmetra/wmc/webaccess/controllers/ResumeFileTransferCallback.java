/*
 * Relays the chat API's result of a resume-file-transfer request to the web client that asked for
 * it. ChatController2.resumeFileTransfer creates one per request, holding that request's tid and
 * channel client. onResult sends the "resumeFileTransfer" response header followed by JSON holding
 * tid and status, adding info only on failure, through the controller's webAccess. If building the
 * JSON fails, only a debug line with the file id is logged, and the client gets no reply.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class ResumeFileTransferCallback implements IWebAccessChat.SimpleChatCallback {

    final ChatController2 controller;
    final String transactionId;
    final ChannelClient responseHandler;
    /**
     * Appears only in the debug message when the reply cannot be built.
     */
    final int fileId;

    ResumeFileTransferCallback(ChatController2 controller, String transactionId,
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
                    "resumeFileTransfer");
            JSONObject obj = new JSONObject();
            obj.put("tid", transactionId);
            // errorCode is reported as the status for both outcomes; reason is added only when
            // success is false.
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
