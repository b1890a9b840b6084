/*
 * Sends one invitation SMS to the number held by the listener; it is queued on the scheduled
 * executor when the invite is confirmed.
 */
package com.meldalio.joyn.common;

import com.meldalio.joyn.RcsApplication;

final class SmsSendRunnable implements Runnable {
    final SmsInviteClickListener listener;
    final String message;

    SmsSendRunnable(SmsInviteClickListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        RcsApplication.getRcsComponent().getMmsSmsManager().getSmsProcessor().sendSms(listener.phoneNumber, message);
    }
}
