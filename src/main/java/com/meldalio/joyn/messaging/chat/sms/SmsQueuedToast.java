/*
 * Runnable that shows a short toast with the queued-SMS text, using the receiver service as its
 * context. Toast requires a thread with a Looper, so it is meant to be posted to such a thread.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.widget.Toast;

import com.meldalio.joyn.R;

final class SmsQueuedToast implements Runnable {

    final SmsReceiverService service;

    SmsQueuedToast(SmsReceiverService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Toast.makeText(service, service.getString(R.string.sms_message_queued), Toast.LENGTH_SHORT).show();
    }
}
