/*
 * Finishes one start-call request, filling the caller-supplied response object either way.
 * onCallResult sends the new call's identity as id with status 200. onFailed sends the reported
 * code as status and the message as info. Each reply is sent after the prefix, under the request's
 * transaction id.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the start call result back as the chat response.
 */
final class StartCallWithComposerCallback implements IWebAccessCalls.StartCallCallback {

  final ChatController chatController;
  /**
   * The keys set by either outcome are added to whatever the caller already put here.
   */
  final JSONObject response;
  final String transactionId;
  final String responsePrefix;
  final ChannelClient responseHandler;
  final JSONObject arguments;

  StartCallWithComposerCallback(ChatController chatController, JSONObject response, String transactionId,
      String responsePrefix, ChannelClient responseHandler, JSONObject arguments) {
    this.chatController = chatController;
    this.response = response;
    this.transactionId = transactionId;
    this.responsePrefix = responsePrefix;
    this.responseHandler = responseHandler;
    this.arguments = arguments;
  }

  @Override
  public final void onCallResult(String identity) {
    try {
      response.put("id", identity);
      // HTTP_OK is 200. This status is fixed on this path, unlike onFailed, which passes on the
      // call layer's own code.
      response.put("status", HttpsURLConnection.HTTP_OK);
      chatController.webAccess.sendData(transactionId, responsePrefix + response.toString(),
          responseHandler);
    } catch (JSONException e) {
      chatController.webAccess.debug("Web.ChatController",
          "Unable to create response object transaction id: " + transactionId + "; arguments: "
              + arguments.toString() + "; message: " + e.getMessage());
    }
  }

  @Override
  public final void onFailed(int errorCode, String errorMessage) {
    try {
      // On failure no id key is put, only status and info.
      response.put("status", errorCode);
      response.put("info", errorMessage);
      chatController.webAccess.sendData(transactionId, responsePrefix + response.toString(),
          responseHandler);
    } catch (JSONException e) {
      // On a JSON error the request arguments are logged and no reply is sent for this
      // transaction.
      chatController.webAccess.debug("Web.ChatController",
          "Unable to create response object transaction id: " + transactionId + "; arguments: "
              + arguments.toString() + "; message: " + e.getMessage());
    }
  }
}
