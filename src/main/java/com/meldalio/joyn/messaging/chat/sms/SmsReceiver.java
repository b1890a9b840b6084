/*
 * Receives SMS broadcasts and hands them to SmsReceiverService. An intent is first screened by
 * action; actions the service handles must then pass an XMS and default-app check, and the message
 * is parsed into content values. Mobilbox service messages are dropped here. Other texts, except
 * hotspot ones, also have the broadcast aborted. Anything that passes is retargeted at the service
 * with the broadcast result code and the extracted values attached, then enqueued. The plain
 * receiver passes false as the privileged flag, while PrivilegedSmsReceiver passes true.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.DtagMobilBoxUtils;

import timber.log.Timber;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Lazily created shared instance, separate from the instances the system creates for
     * manifest-registered broadcasts.
     */
    private static SmsReceiver instance;

    public SmsReceiver() {
        // Nothing to do
    }

    /**
     * @return Sms receiver instance.
     */
    public synchronized static SmsReceiver getInstance() {
        if (instance == null) {
            instance = new SmsReceiver();
        }

        return instance;
    }

    protected final void handleIntent(Context context, Intent intent, boolean privilegedSmsReceiver) {
        // Whether this is the SMS_DELIVER action decides, together with the privileged flag,
        // whether handling continues.
        boolean isDeliverAction = android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction());

        // Only the privileged receiver handles SMS_DELIVER; SMS_RECEIVED broadcasts are ignored.
        if (!((privilegedSmsReceiver || !isDeliverAction)
                && !android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())
                && !"android.provider.Telephony.SMS_RECEIVED2".equals(intent.getAction()))) {
            // Worked cases: SMS_DELIVER on the plain receiver gives (false or false), so it
            // returns; on the privileged receiver it passes. SMS_RECEIVED or SMS_RECEIVED2 returns
            // on either receiver. Any other action passes this check on both.
            return;
        }

        // GSM_SMS_RECEIVED is also dropped before any processing.
        if ("android.provider.Telephony.GSM_SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }

        String action = intent.getAction();
        Timber.d("Action received: %1$s", action);

        ContentValues contentValues = null;
        // Only actions the service handles go through extraction; any other action skips this
        // block and is forwarded with no extracted values.
        if (SmsReceiverService.isHandledAction(action)) {
            // In this branch and the next, contentValues stays null, so the intent is dropped
            // below and not forwarded.
            if (!DeviceUtils.isXmsSupported()) {
                String message = "Sms received can't be processed by receiver. Convergent integration disabled.";
                Timber.d(message);
            } else if (!AppUtils.isDefaultSmsApp(context)) {
                String message = "Sms received can't be processed by receiver. Application isn't the default SMS application.";
                Timber.d(message);
            } else {
                Timber.d("Handle Sms Received.");

                // Defaults to 0 when the broadcast carries no error code.
                int errorCode = intent.getIntExtra("errorCode", 0);
                SmsMessage[] messages = android.provider.Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // A null result means parsing failed; the broadcast is left alone so other apps
                // still receive the text.
                contentValues = SmsReceiverService.extractContentValues(context, messages, errorCode);
                if (contentValues != null) {
                    // Mobilbox service texts are discarded by nulling the values, which makes the
                    // method return before forwarding.
                    if (DtagMobilBoxUtils.isDTMobilboxServiceMessage(context, messages)) {
                        Timber.v("Received SMS will not be handled: Mobilbox Pro application message");
                        contentValues = null;
                    } else {
                        // Hotspot service texts are still forwarded but are not aborted, so other
                        // receivers see them too; abortBroadcast only affects ordered broadcasts.
                        if (!DtagMobilBoxUtils.isDTHotspotServiceMessage(messages)) {
                            Timber.d("Handle Sms Received - it is not a voicemail. Abort broadcast.");
                            abortBroadcast();
                        }
                    }
                } else {
                    String message = "Handle Sms Received - Fail extracting the SMS. Let other applications handle this SMS.";
                    Timber.d(message);
                }
            }

            // Ignore the sms message
            if (contentValues == null) {
                // Handled actions reach the service only with extracted values attached.
                return;
            }
        }

        // Retargets the received intent itself at the service, so its action and original extras
        // travel with it.
        intent.setClass(context, SmsReceiverService.class);
        // The current result code of the broadcast is passed along for the service to inspect.
        intent.putExtra("result", getResultCode());
        if (contentValues != null) {
            intent.putExtra("ExtractedContentValues", contentValues);
        }
        SmsReceiverService.enqueue(context, intent);
    }

    /**
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The plain receiver passes false, so SMS_DELIVER intents stop at the action check.
        handleIntent(context, intent, false);
    }
}
