/*
 * Handles WAP push broadcasts that carry an MMS. When convergent messaging is supported and the
 * app is the default SMS app, it passes the raw PDU bytes to MmsIntentService for parsing.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import timber.log.Timber;

/**
 * Receiver for incoming MMS
 */
public class MmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        Timber.d("Action received: %1$s ContentType: %2$s", action, intent.getType());

        // Both push actions are accepted, but only for the MMS PDU type; anything else falls
        // through untouched.
        if (("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(action)
                || "android.provider.Telephony.WAP_PUSH_DELIVER".equals(action)) &&
                "application/vnd.wap.mms-message".equals(type)) {
            // Returning before abortBroadcast leaves the broadcast to other receivers.
            if (!DeviceUtils.isXmsSupported()) {
                Timber.d("MMS received can't be processed by receiver. Convergent integration disabled.");
                return;
            }

            if (!AppUtils.isDefaultSmsApp(context)) {
                Timber.d("MMS received can't be processed by receiver. Application isn't the default MMS application.");
                return;
            }

            // Reaching this line means the app is the default, so RECEIVED is always dropped here.
            // Only DELIVER, the action Android sends to the default SMS app, is processed, so one
            // MMS is not handled twice.
            if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())
                    && AppUtils.isDefaultSmsApp(context)) {
                Timber.d("MMS received, application is the default MMS application. Ignore action: %s",
                    "android.provider.Telephony.WAP_PUSH_RECEIVED");
                return;
            }

            byte[] pdu = intent.getByteArrayExtra("data");

            if (pdu == null || pdu.length == 0) {
                Timber.d("Received MMS but no data present...");
            } else {
                MmsIntentService.receiveMms(context, pdu);
            }

            // Aborts even when the PDU was empty, so once the checks pass no later receiver of an
            // ordered broadcast sees it.
            abortBroadcast();
        }
    }
}
