/*
 * Builds the reply to a request for one peer's history entries changed since a timestamp.
 * HistoryController.updateHistory creates one instance per request with the transaction ID and
 * client. When the loader calls onEntriesLoaded, the entries are converted by the controller and
 * sent back through its WebAccess.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used to send response
 *
 */
final class UpdateHistoryCallback
        implements IWebAccessHistory.EntriesLoadedCallback {

    // Data variables
    final String transactionId;
    final ChannelClient responseHandler;
    final HistoryController controller;

    /**
     * Constructor
     *
     * @param controller      History controller
     * @param transactionId   Transaction ID of the request
     * @param responseHandler Destination to send the response
     */
    UpdateHistoryCallback(HistoryController controller, String transactionId,//NOSONAR
                          ChannelClient responseHandler) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
    }

    /**
     * The reply carries no hasMore key; the hasMore value from the loader does not reach it.
     */
    @Override
    public void onEntriesLoaded(List<WebEntry> entries, boolean hasMore, int total) {
        String reply = MessageBuilder.buildHeader("d", "res", "updateHistory");

        JSONObject oReply = new JSONObject();

        try {
            oReply.put("tid", transactionId);
            // Entries whose conversion is an empty object are left out of the array.
            oReply.put("history", controller.entriesToJson(entries));
            // -1 means no total is known
            if (total != -1) {
                // Example: a total of 12 gives total 12, while a total of -1 omits the key.
                oReply.put("total", total);
            }
            oReply.put("status", 200);
        } catch (JSONException e) {
            controller.webAccess
                    .debug("Web.HistoryController", "Unable to create response for transactionId: "
                            + transactionId + "action: "
                            + "updateHistory" + "; code: " + e.getMessage());
        }
        reply += oReply.toString();

        // Sent even if building failed, with only the keys put before the exception.
        controller.webAccess.sendData(transactionId, reply, responseHandler);
    }
}
