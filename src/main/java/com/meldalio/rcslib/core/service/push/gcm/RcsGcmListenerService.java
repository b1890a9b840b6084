/*
 * Handles push messages from the older GCM listener with the same dispatch rules as the Firebase
 * listener, but reads the payload from a Bundle. A message is handled only if its sender ID equals
 * the gcm_sender_id string resource. For a handled message, the collapse key picks a
 * content-available broadcast, a provisioning-secret broadcast, or an action broadcast carrying
 * "actionId" and "secret". Events go out through LocalBroadcastManager on the action strings from
 * PushEvents.
 */
package com.meldalio.rcslib.core.service.push.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.brasavik.rcs.R;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.rcslib.core.service.push.PushEvents;

/**
 * The {@link com.google.android.gms.gcm.GcmListenerService GcmListenerService} extension for
 * listening to received push messages.
 */
public class RcsGcmListenerService extends GcmListenerService implements PushEvents {

    /**
     * Each log call checks isActivated first, so message strings are not built when logging is
     * off.
     */
    private static final Logger LOGGER = Logger
            .getLogger(RcsGcmListenerService.class.getSimpleName());

    /**
     * Called when message is received.
     * <p/>
     * @param from
     *            SenderID of the sender.
     * @param data
     *            Data bundle containing message data as key/value pairs. For
     *            Set of keys use
     *            {@link android.os.Bundle#keySet Bundle.keySet()}.
     */
    @Override
    public void onMessageReceived(final String from, final Bundle data) {

        // The resource string is the receiver of equals, so a null sender simply fails the check.
        // Messages from any other sender ID are only logged.
        if (getString(R.string.gcm_sender_id).equals(from)) {
            if (data != null && !data.isEmpty()) {
                // Bundle.getString returns null when the key is missing or its value is not a
                // String, and a null key matches none of the cases that follow.
                String collapseKey = data.getString("collapse_key");
                if (LOGGER.isActivated()) {
                    LOGGER.debug("GCM message with collapse_key=" + collapseKey + " received");
                }
                // Case-sensitive, exact match. The broadcast carries no extras.
                if ("NewContentAvailable".equals(collapseKey)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(pushReceivedEvent));
                } else if ("NewProvisioningSecret".equals(collapseKey)) {
                    Intent pushKey = new Intent(pushKeyEvent);
                    // A missing "secret" entry is put into the intent as a null extra.
                    pushKey.putExtra("secret", data.getString("secret"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushKey);
                } else if ("do_not_collapse".equalsIgnoreCase(collapseKey)
                        || !StringUtils.isEmpty(data.getString("actionId"))) {
                    // Reached for "do_not_collapse" in any letter case, or for any other collapse
                    // key that comes with a non-empty actionId. In the first case with no
                    // actionId, nothing is sent.
                    String actionId = data.getString("actionId");
                    if (!StringUtils.isEmpty(actionId)) {
                        if (LOGGER.isActivated()) {
                            LOGGER.debug("Received an intent: {actionId: " + actionId + ", collapse-key: " + collapseKey + " }");
                        }
                        // Same action as the content-available case. Receivers tell the two apart
                        // by the "actionId" extra.
                        Intent intent = new Intent(pushReceivedEvent);
                        intent.putExtra("actionId", actionId);
                        intent.putExtra("secret", data.getString("secret"));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        if (LOGGER.isActivated()) {
                            LOGGER.debug("Couldn't dispatch GCM message. Received an intent: {actionId: " + actionId
                                    + ", collapse-key: " + collapseKey + " }");
                        }
                    }
                } else {
                    // Any collapse key not covered above is dropped with a warning.
                    if (LOGGER.isActivated()) {
                        LOGGER.warn("Couldn't dispatch GCM message. Message not supported.");
                    }
                }
            } else {
                if (LOGGER.isActivated()) {
                    LOGGER.debug("Unable to handle message: invalid received data [data=" + data + "]");
                }
            }
        } else {
            if (LOGGER.isActivated()) {
                LOGGER.debug("Unable to handle received message: unknown sender [from=" + from
                        + "]");
            }
        }
    }
}
