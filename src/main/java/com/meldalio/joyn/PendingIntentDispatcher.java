/*
 * Routes broadcast intents by action to queued services: the file-acceptance and SMS-fallback
 * actions go to ChatIntentService, the MMS download action to MmsIntentService, and the three
 * wearable send actions to WearableMessageService. The whole intent is passed on. Each matched
 * case returns at once, and a null or unknown action falls through to the warning.
 */
package com.meldalio.joyn;

import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.messaging.chat.mms.MmsIntentService;
import com.meldalio.joyn.messaging.chat.rcs.ChatIntentService;
import com.meldalio.joyn.wearable.WearableMessageService;
import com.meldalio.rcslib.jobs.JobIntentServiceHelper;
import timber.log.Timber;

public final class PendingIntentDispatcher extends JobIntentServiceHelper.PendingIntentReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Timber.v("Received: " + intent);

        String action = intent.getAction();
        // A switch on a null String throws NullPointerException, so null is checked first.
        if (action != null) {
            switch (action) {
                case "com.meldalio.joyn.messaging.rcs.action.FILE_ACCEPTANCE":
                case "com.meldalio.joyn.messaging.rcs.action.SMS_FALLBACK_AUTH":
                    ChatIntentService.enqueue(context, intent);
                    return;
                case "com.meldalio.joyn.mms.action.DOWNLOAD_MMS":
                    MmsIntentService.enqueue(context, intent);
                    return;

                case "com.meldalio.joyn.wearable.SEND_SINGLE":
                case "com.meldalio.joyn.wearable.SEND_SMS":
                case "com.meldalio.joyn.wearable.SEND_GROUP":
                    WearableMessageService.enqueueSendWork(context, intent);
                    return;
                default:
                    break;
            }
        }

        Timber.w("Action " + intent.getAction() + " not supported!");
    }

}
