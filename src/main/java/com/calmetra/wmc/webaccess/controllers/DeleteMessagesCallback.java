/*
 * Turns the outcome of a history delete request into a reply for the client that asked. onResult
 * builds a header through MessageBuilder and a JSON body holding the transaction id and status,
 * then sends both through the controller's webAccess to the stored client.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteMessagesCallback implements IWebAccessHistory.SimpleHistoryCallback {

    final HistoryController controller;
    final String transactionId;
    final ChannelClient client;
    /**
     * Kept only so the debug log can show the original request.
     */
    final JSONObject arguments;

    DeleteMessagesCallback(HistoryController controller, String transactionId, ChannelClient client, JSONObject arguments) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.client = client;
        this.arguments = arguments;
    }

    @Override
    public final void onResult(boolean success, int code, String info) {
        try {
            String header = MessageBuilder.buildPrefix("d", "res", "deleteMessages");
            JSONObject json = new JSONObject();
            json.put("tid", transactionId);
            // The numeric code, not the boolean, becomes the reply's status.
            json.put("status", code);

            // On success the reply carries just "tid" and "status"; "info" is added only on
            // failure.
            if (!success) {
                json.put("info", info);
            }

            controller.webAccess.sendData(transactionId, header + json.toString(), client);

        } catch (JSONException e) {
            // When the JSON cannot be built, the failure is only logged and the client gets no
            // reply for this transaction id.
            controller.webAccess.debug("Web.HistoryController", "Unable to create response object transaction id: " + transactionId + "; arguments: " + arguments.toString() + "; message: " + e.getMessage());
        }
    }

}
