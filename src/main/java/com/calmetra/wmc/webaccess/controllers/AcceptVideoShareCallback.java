/*
 * Turns one accept-video-share result into the reply for the web client. The code goes under
 * status, and the message goes under info only when the share failed. The JSON text is then sent
 * after the prefix, with the same transaction id.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the call operation result back as the chat response.
 */
final class AcceptVideoShareCallback implements IWebAccessCalls.SimpleCallsCallback {

  final ChatController chatController;
  /**
   * The caller's object, filled in place with the outcome.
   */
  final JSONObject response;
  final String transactionId;
  final String responsePrefix;
  final ChannelClient responseHandler;
  /**
   * Kept only so the request can be logged when the response cannot be built.
   */
  final JSONObject arguments;

  AcceptVideoShareCallback(ChatController chatController, JSONObject response, String transactionId,
      String responsePrefix, ChannelClient responseHandler, JSONObject arguments) {
    this.chatController = chatController;
    this.response = response;
    this.transactionId = transactionId;
    this.responsePrefix = responsePrefix;
    this.responseHandler = responseHandler;
    this.arguments = arguments;
  }

  @Override
  public final void onResult(boolean result, int errorCode, String errorMessage) {
    try {
      response.put("status", errorCode);
      if (!result) {
        response.put("info", errorMessage);
      }
      // The status is the code reported by the call layer even on success. The prefix is joined
      // directly to the JSON text.
      chatController.webAccess.sendData(transactionId, responsePrefix + response.toString(),
          responseHandler);
    } catch (JSONException e) {
      // A JSON error is only logged, so the web client gets no answer for this transaction.
      chatController.webAccess.debug("Web.ChatController",
          "Unable to create response object transaction id: " + transactionId + "; arguments: "
              + arguments.toString() + "; message: " + e.getMessage());
    }
  }
}
