/*
 * Answers a getCapabilities request once the chat API reports a peer's capabilities.
 * ChatController2.getCapabilities creates it with the request's transaction id and channel client.
 * onCapabilities converts the capabilities through the controller's capabilitiesToJson and wraps
 * them with tid and status. It sends the "getCapabilities" response header followed by that JSON
 * back on the same channel, and logs instead of replying if a JSONException occurs.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class CapabilitiesReplyCallback implements IWebAccessChat.CapabilitiesCallback {

    final ChatController2 controller;
    final String transactionId;
    final ChannelClient responseHandler;

    CapabilitiesReplyCallback(ChatController2 controller, String transactionId,
                              ChannelClient responseHandler) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
    }

    @Override
    public final void onCapabilities(WebCapabilities capabilities) {
        try {
            JSONObject resultObj = new JSONObject();
            // capabilitiesToJson accepts null and then reports the peer as offline with IM and RCS
            // set to false, so a null result still produces a normal reply.
            JSONObject capabilitiesObj = controller.capabilitiesToJson(capabilities);

            resultObj.put("tid", transactionId);
            resultObj.put("capabilities", capabilitiesObj);
            // Status is fixed at 200 here; there is no failure path other than a JSON build error,
            // which sends no reply at all.
            resultObj.put("status", 200);

            String header = MessageBuilder.build("d", "res",
                    "getCapabilities");
            String reply = header + resultObj.toString();
            controller.webAccess.sendData(transactionId, reply, responseHandler);
        } catch (JSONException e) {
            controller.webAccess.debug("Web.ChatController", "Unable to send capabilities for transactionId: " +
                    transactionId + "peer: " + capabilities.getPeer() +
                    "; code: " + e.getMessage());
        }
    }

}
