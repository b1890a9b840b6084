/*
 * Finishes a reply to a call-start request for ChatController. The caller passes in a partly built
 * response object and a prefix. Whichever of onCallResult or onFailed the calls layer invokes adds
 * the outcome and sends prefix plus JSON to the stored client. The response is written in place,
 * so the caller's object holds these added keys.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;

import org.json.JSONException;
import org.json.JSONObject;

final class SendCallComposerImageCallback implements IWebAccessCalls.StartCallCallback {

    final ChatController controller;
    final JSONObject response;
    final String transactionId;
    final String responsePrefix;
    final ChannelClient client;
    final JSONObject arguments;

    SendCallComposerImageCallback(ChatController controller, JSONObject response, String transactionId, String responsePrefix, ChannelClient client, JSONObject arguments) {
        this.controller = controller;
        this.response = response;
        this.transactionId = transactionId;
        this.responsePrefix = responsePrefix;
        this.client = client;
        this.arguments = arguments;
    }

    @Override
    public final void onCallResult(String uuid) {
        try {
            //Builds the response to send back to the client
            response.put("id", uuid);
            // Success always reports 200, and the new call's uuid goes under "id".
            response.put("status", 200);
            controller.webAccess.sendData(transactionId, responsePrefix + response.toString(), client);
        } catch (JSONException e) {
            // Nothing is sent in this case. The arguments are used only to make this log line
            // useful.
            controller.webAccess.debug("Web.ChatController", "Unable to create response object transaction id: " + transactionId + "; arguments: " + arguments.toString() + "; message: " + e.getMessage());
        }
    }

    @Override
    public final void onFailed(int error, String description) {
        try {
            //Builds the response to send back to the client
            response.put("status", error);
            response.put("info", description);
            controller.webAccess.sendData(transactionId, responsePrefix + response.toString(), client);
        } catch (JSONException e) {
            // As on success, a JSON failure is logged and the client gets no reply.
            controller.webAccess.debug("Web.ChatController", "Unable to create response object transaction id: " + transactionId + "; arguments: " + arguments.toString() + "; message: " + e.getMessage());
        }
    }
}
