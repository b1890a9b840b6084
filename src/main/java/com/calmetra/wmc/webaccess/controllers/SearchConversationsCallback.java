/*
 * Builds the reply to a conversation search. HistoryController.searchConversations creates one
 * instance per request with the transaction ID and the client. When the loader calls
 * onConversationsLoaded, the matches are converted by the controller and sent back through its
 * WebAccess.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used to send the search results
 *
 */
final class SearchConversationsCallback
        implements IWebAccessHistory.ConversationsLoadedCallback {

    // Data variables
    final String transactionId;
    /**
     * Destination the reply is sent to through the controller's WebAccess.
     */
    final ChannelClient responseHandler;
    final HistoryController controller;

    /**
     * Constructor
     *
     * @param controller      History controller
     * @param transactionId   Transaction ID of the request
     * @param responseHandler Destination to send the response
     */
    SearchConversationsCallback(HistoryController controller, String transactionId,//NOSONAR
                                ChannelClient responseHandler) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
    }

    /**
     * Contact information is always requested for results, so conversations without participants
     * carry a userInfo object. The reply holds tid, entries and status but no hasMore key.
     */
    @Override
    public void onConversationsLoaded(List<WebConversation> conversations, boolean hasMore) {
        String reply = MessageBuilder.buildHeader("d", "res", "searchConversations");

        JSONObject oReply = new JSONObject();
        try {
            oReply.put("tid", transactionId);
            oReply.put("entries", controller.conversationsToJson(conversations, true));
            oReply.put("status", 200);
        } catch (JSONException e) {
            controller.webAccess.debug("Web.HistoryController",
                    "Unable to create response for transactionId: " + transactionId + "action: "
                            + "searchConversations" + "; code: " + e.getMessage());
        }

        reply += oReply.toString();

        // Runs outside the try, so a JSON failure still sends a reply with whatever keys were put
        // before it.
        controller.webAccess.sendData(transactionId, reply, responseHandler);
    }
}
