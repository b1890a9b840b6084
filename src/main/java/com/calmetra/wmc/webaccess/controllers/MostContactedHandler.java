/*
 * MostContactedHandler waits for the contacts backend to finish loading the most-contacted list
 * and then answers one getMostContacted request. It keeps the controller, transaction id and
 * responder from the request so the reply can go back to the right client after the load
 * completes.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.objects.WebUri;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class MostContactedHandler implements IWebAccessContacts.MostContactedLoadedCallback {
  final WebContactsController controller;
  final String transactionId;
  final ChannelClient responder;

  MostContactedHandler(WebContactsController controller, String transactionId, ChannelClient responder) {
    this.controller = controller;
    this.transactionId = transactionId;
    this.responder = responder;
  }

  @Override
  public final void onMostContacted(List<WebUri> contacts) {
    try {
      JSONObject replyObject = new JSONObject();
      String msgSuffix = MessageBuilder.buildPrefix("d", "res", "getMostContacted");
      replyObject.put("tid", this.transactionId);
      // The list is converted by the controller's shared helper, so the reply uses the same URI
      // format as other contact replies.
      replyObject.put("mostContacted",
          WebContactsController.urisToJson(contacts));
      // Status is always 200 once the list arrives; this class sends no failure status.
      replyObject.put("status", 200);
      this.controller.webAccess.sendData(this.transactionId,
          msgSuffix + replyObject.toString(), this.responder);
    } catch (JSONException e) {
      // If building the JSON fails, no reply is sent and the requesting client gets no answer for
      // this transaction id.
      this.controller.webAccess.debug("Web.ContactsController",
          "Unable to create response for transactionId: " + this.transactionId
              + "action: getMostContacted; code: " + e.getMessage());
    }
  }
}
