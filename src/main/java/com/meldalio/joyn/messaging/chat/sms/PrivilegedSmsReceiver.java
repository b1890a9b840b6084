/*
 * Receiver variant that runs the shared SMS intent handling with the privileged flag set, so
 * SMS_DELIVER broadcasts are accepted.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.content.Context;
import android.content.Intent;

public class PrivilegedSmsReceiver extends SmsReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent, true);
    }
}
