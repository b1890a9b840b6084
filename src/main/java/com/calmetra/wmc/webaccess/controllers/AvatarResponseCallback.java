/*
 * Holds the context of one getAvatar request and answers it once the avatar has loaded.
 * onAvatarLoaded builds a JSON body with the transaction id, the avatar data and status 200, and
 * appends it to a response header from MessageBuilder. It sends the text through the controller's
 * webAccess to the stored client under the same transaction id. The contact id and peer appear
 * only in the failure log; if building the JSON throws, nothing is sent.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.graphics.Bitmap;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AvatarResponseCallback
 */
final class AvatarResponseCallback implements IWebAccessContacts.AvatarLoadedCallback {

    final WebContactsController controller;
    final String transactionId;
    final ChannelClient client;
    final long contactId;
    final String peer;

    AvatarResponseCallback(WebContactsController controller, String transactionId,
                           ChannelClient client, long contactId, String peer) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.client = client;
        this.contactId = contactId;
        this.peer = peer;
    }

    @Override
    public final void onAvatarLoaded(String color, Bitmap bitmap) {
        try {
            // The reply is the header string with the JSON body text appended directly after it.
            String response = MessageBuilder.buildResponseHeader("d", "res", "getAvatar");
            JSONObject json = new JSONObject();
            json.put("tid", transactionId);
            // The body object itself is handed to the static helper, so whatever it adds is
            // serialized with the tid and status.
            WebContactsController.writeAvatar(color, bitmap, json);
            json.put("status", 200);
            response += json.toString();

            controller.webAccess.sendData(transactionId, response, client);
        } catch (JSONException e) {
            controller.webAccess.debug("Web.ContactsController",
                    "Unable to send contact avatar for transactionId: " + transactionId +
                            "contact id: " + contactId + "peer: " + peer + "; code: " + e.getMessage());
        }
    }
}
