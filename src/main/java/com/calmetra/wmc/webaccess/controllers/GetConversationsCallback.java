/*
 * Builds the reply to a paged conversation-list request. HistoryController.getConversations
 * creates one instance per request with the transaction ID, the userInfo flag read from the
 * request and the client. When the history loader calls onConversationsLoaded, the list is
 * converted by the controller and sent back through its WebAccess together with the loader's
 * hasMore flag.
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
 * Callback used to send the request conversations
 *
 */
final class GetConversationsCallback
        implements IWebAccessHistory.ConversationsLoadedCallback {

    // Data variables
    final String transactionId;
    /**
     * Passed to conversationsToJson as contactsInfo; when true, a conversation without
     * participants gets a userInfo contact object.
     */
    final boolean userInfo;
    final ChannelClient responseHandler;
    final HistoryController controller;


    /**
     * Constructor
     *
     * @param controller      History controller
     * @param transactionId   Transaction ID of the request
     * @param userInfo        If it should include or not contacts information
     * @param responseHandler Destination to send the response
     */
    GetConversationsCallback(HistoryController controller, String transactionId,//NOSONAR
                             boolean userInfo, ChannelClient responseHandler) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.userInfo = userInfo;
        this.responseHandler = responseHandler;
    }

    @Override
    public void onConversationsLoaded(List<WebConversation> conversations, boolean hasMore) {
        String reply = MessageBuilder.buildHeader("d", "res", "getConversations");

        JSONObject oReply = new JSONObject();
        try {
            // tid is put first so it is present even if a later put throws.
            oReply.put("tid", transactionId);
            oReply.put("entries", controller.conversationsToJson(conversations, userInfo));
            oReply.put("hasMore", hasMore);
            oReply.put("status", 200);
        } catch (JSONException e) {
            controller.webAccess
                    .debug("Web.HistoryController", "Unable to create response for transactionId: "
                            + transactionId + "action: "
                            + "getConversations" + "; code: " + e.getMessage());
        }
        reply += oReply.toString();

        // Sending happens outside the try, so a JSON failure still produces a reply holding only
        // the keys put before the exception.
        controller.webAccess.sendData(transactionId, reply, responseHandler);
    }

}
