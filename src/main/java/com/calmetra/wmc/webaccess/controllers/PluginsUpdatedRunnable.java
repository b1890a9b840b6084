/*
 * Broadcasts the current plugin list as a "pluginsUpdated" event. run fills a new JSON object
 * through PluginsController.putPlugins, adds the prefix and sends it under a newly created
 * transaction id, with no client argument.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginsUpdatedRunnable implements Runnable {

    final PluginsController controller;

    PluginsUpdatedRunnable(PluginsController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = new JSONObject();
            controller.putPlugins(json);

            String message = MessageBuilder.buildPrefix("d", "evt", "pluginsUpdated") + json.toString();
            controller.webAccess.sendData(controller.webAccess.createTransactionId(), message);

        } catch (JSONException e) {
            // A failure is only logged, so no event goes out for that update.
            controller.webAccess.debug("Web.PluginsController", "Unable to send plugins updated event; code: " + e.getMessage());
        }
    }
}
