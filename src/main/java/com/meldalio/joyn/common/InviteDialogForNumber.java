/*
 * Looks up the display name for a number through the contacts service and opens the SMS invite
 * dialog with it, on the UI thread.
 */
package com.meldalio.joyn.common;

import android.app.Activity;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class InviteDialogForNumber implements Runnable {
    final PhoneNumber number;
    final Activity activity;

    InviteDialogForNumber(PhoneNumber number, Activity activity) {
        this.number = number;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A blank name makes the dialog omit its subtitle question.
        final String contactName = RcsApplication.getRcsComponent().getContactsService().getDisplayName(number);
        final String numberString = number.getNumber();

        SmsInviteHelper.showInviteDialog(activity, numberString, contactName);
    }
}
