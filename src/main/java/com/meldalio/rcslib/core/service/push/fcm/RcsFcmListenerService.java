/*
 * Turns Firebase push messages into in-process broadcasts and restarts push registration when a
 * new token arrives. onMessageReceived reads the "collapse_key" entry of the data map and picks
 * one of three outcomes: a bare content-available event, a provisioning-secret event that carries
 * "secret", or an action event that carries "actionId" and "secret". Each event is sent through
 * LocalBroadcastManager, so only receivers in this app that listen for the PushEvents action
 * strings get it. onNewToken clears the stored token-sent flag and then calls
 * PushRegistrationService.register.
 */
package com.meldalio.rcslib.core.service.push.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.rcslib.core.service.push.PushEvents;
import com.meldalio.rcslib.core.service.push.PushRegistrationService;
import com.meldalio.rcslib.core.service.push.TokenPreferences;

import java.util.Map;

/**
 * The {@link FirebaseMessagingService} extension for listening to received push messages.
 */
public class RcsFcmListenerService extends FirebaseMessagingService implements PushEvents {

    /**
     * Each log call below first checks isActivated, so the concatenated messages are only built
     * when logging is on.
     */
    private static final Logger
        LOGGER = Logger.getLogger(RcsFcmListenerService.class.getSimpleName());

    @Override
    public final void onMessageReceived(final RemoteMessage message) {
        message.getFrom();
        final Map<String, String> data = message.getData();

        // A null or empty data map is logged at debug level and nothing is broadcast.
        if(data != null && !data.isEmpty()) {
            String collapseKey = data.get("collapse_key");
            if (LOGGER.isActivated()) {
                LOGGER.debug("GCM message with collapse_key=" + collapseKey + " received");
            }
            // The match is exact and case-sensitive, and the literal is on the left, so a missing
            // collapse key (null) falls through without an exception.
            if ("NewContentAvailable".equals(collapseKey)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(pushReceivedEvent));
            } else if ("NewProvisioningSecret".equals(collapseKey)) {
                // If the map has no "secret" entry, the extra is stored as null.
                Intent pushKey = new Intent(pushKeyEvent);
                pushKey.putExtra("secret", data.get("secret"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushKey);
            } else if ("do_not_collapse".equalsIgnoreCase(collapseKey)
                    || !StringUtils.isEmpty(data.get("actionId"))) {
                // This branch runs when the collapse key is "do_not_collapse" in any letter case,
                // or when any other key, including none, comes with a non-empty actionId. For
                // example, "DO_NOT_COLLAPSE" with no actionId ends in the debug-only else below
                // and sends nothing.
                String actionId = data.get("actionId");
                if (!StringUtils.isEmpty(actionId)) {
                    if (LOGGER.isActivated()) {
                        LOGGER.debug("Received an intent: {actionId: " + actionId + ", collapse-key: " + collapseKey + " }");
                    }
                    // The action is the same as for the NewContentAvailable case, so a receiver
                    // can only tell the two apart by whether the "actionId" extra is present.
                    Intent intent = new Intent(pushReceivedEvent);
                    intent.putExtra("actionId", actionId);
                    intent.putExtra("secret", data.get("secret"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    if (LOGGER.isActivated()) {
                        LOGGER.debug("Couldn't dispatch GCM message. Received an intent: {actionId: " + actionId
                                + ", collapse-key: " + collapseKey + " }");
                    }
                }
            } else {
                // Any other collapse key is dropped with a warning.
                if (LOGGER.isActivated()) {
                    LOGGER.warn("Couldn't dispatch GCM message. Message not supported.");
                }
            }
        } else {
            if (LOGGER.isActivated()) {
                LOGGER.debug("Unable to handle message: invalid received data [data=" + data + "]");
            }
        }

    }

    // Called with a newly issued push token
    @Override
    public final void onNewToken(final String token) {
        if (LOGGER.isActivated()) {
            LOGGER.debug("New token received");
        }

        // Now that we have the token, register against the backend:
        TokenPreferences.saveTokenSent(this, false);
        // The flag is cleared before registering, so the stored state shows that the new token has
        // not yet been sent.
        PushRegistrationService.register(this);
    }
}
