/*
 * Broadcasts the downloaded sticker libraries as a "stickersUpdated" event. run fills a new JSON
 * object through StickersController.putLibraries, adds the prefix and sends it under a newly
 * created transaction id, with no client argument.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class StickersUpdatedRunnable implements Runnable {

    final StickersController controller;

    StickersUpdatedRunnable(StickersController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = new JSONObject();
            controller.putLibraries(json);

            String message = MessageBuilder.buildPrefix("d", "evt", "stickersUpdated") + json.toString();
            controller.webAccess.sendData(controller.webAccess.createTransactionId(), message);

        } catch (JSONException e) {
            // A failure is only logged, so no event goes out for that update.
            controller.webAccess.debug("Web.StickersController", "Unable to send stickers updated event; code: " + e.getMessage());
        }
    }
}
