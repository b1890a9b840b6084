/*
 * Holds the context of one getContacts request and answers it once contacts are loaded. onContacts
 * fills a JSON body with the total count, the transaction id, the contacts converted by
 * WebContactsController.contactsToJson and status 200. It appends that body's text to a
 * getContacts response header and sends the result through the controller's webAccess to the
 * stored client. If building the JSON throws, only a debug line is written and no reply goes out.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.objects.WebContact;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ContactsResponseCallback
 */
final class ContactsResponseCallback implements IWebAccessContacts.ContactsLoadedCallback {

    final WebContactsController controller;
    final String transactionId;
    final ChannelClient client;

    ContactsResponseCallback(WebContactsController controller, String transactionId,
                             ChannelClient client) {
        this.controller = controller;
        this.transactionId = transactionId;
        this.client = client;
    }

    @Override
    public final void onContacts(List<WebContact> contacts, int totalCount) {
        try {
            JSONObject json = new JSONObject();
            // The total comes from its own parameter, not from the list's size.
            json.put("total", totalCount);
            String response = MessageBuilder.buildResponseHeader("d", "res", "getContacts");
            json.put("tid", transactionId);
            json.put("contacts", WebContactsController.contactsToJson(controller, contacts));
            json.put("status", 200);
            response += json.toString();
            controller.webAccess.sendData(transactionId, response, client);
        } catch (JSONException e) {
            controller.webAccess.debug("Web.ContactsController",
                    "Unable to create response for transactionId: " + transactionId + "action: getContacts; code: " + e.getMessage());
        }
    }
}
