/*
 * Builds the reply to a single-conversation lookup once the history loader delivers its result.
 * HistoryController.getConversation creates one instance per request, holding the caller's
 * transaction ID, the client to answer and the controller. The loader later calls
 * onConversationsLoaded, which formats the JSON through the controller and sends it back through
 * the controller's WebAccess.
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
 * Callback used to send a response to the request
 *
 */
final class GetConversationCallback
        implements IWebAccessHistory.ConversationsLoadedCallback {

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
    GetConversationCallback(HistoryController controller, String transactionId,//NOSONAR
                            ChannelClient responseHandler) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.responseHandler = responseHandler;
    }

    /**
     * Only the first element of the list is reported. A null or empty list yields status 404 with
     * no conversation fields; otherwise the conversation's fields are merged into the same object
     * as tid and status 200.
     */
    @Override
    public void onConversationsLoaded(List<WebConversation> conversations, //NOSONAR
                                      boolean lastUpdate) {
        String reply = MessageBuilder.buildHeader("d", "res", "getConversation");

        JSONObject oReply = new JSONObject();
        try {
            if (conversations == null || conversations.isEmpty()) {
                oReply.put("tid", transactionId);
                oReply.put("status", 404);
            } else {
                controller.fillConversationJson(oReply, true, conversations.get(0));
                oReply.put("tid", transactionId);
                oReply.put("status", 200);
            }
            reply += oReply.toString();
            // Sending sits inside the try, so if building the JSON throws, the failure is only
            // logged and the client gets no reply for this tid.
            controller.webAccess.sendData(transactionId, reply, responseHandler);
        } catch (JSONException e) {
            controller.webAccess
                    .debug("Web.HistoryController", "Unable to create response for transactionId: "
                            + transactionId + "action: "
                            + "getConversation" + "; code: " + e.getMessage());
        }
    }
}
