/*
 * Entry point for SMS invitations. Each show method posts a Runnable to the activity's UI thread,
 * which resolves a display name and calls showInviteDialog. That builds an editable dialog whose
 * confirm button goes to SmsInviteClickListener for sending.
 */
package com.meldalio.joyn.common;

import android.app.Activity;
import android.content.Context;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.EditDialog;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;

public final class SmsInviteHelper {

    public static void showContactInvite(Activity activity, Contact contact, String phoneNumber) {
        activity.runOnUiThread(new InviteDialogForContact(phoneNumber, contact, activity));
    }

    public static void showNumberInvite(Activity activity, PhoneNumber phoneNumber){
        activity.runOnUiThread(new InviteDialogForNumber(phoneNumber, activity));
    }

    static void showInviteDialog(Context context, String phoneNumber, String contactName) {
        // Without a contact name the subtitle is null; the name fills both format arguments of the
        // question string.
        final String question =
           StringUtils2.isBlank(contactName) ? null
                : context.getString(R.string.sms_invite_send_dialog_question
                , contactName, contactName);
        final String downloadUrl = context.getString(R.string.sms_invite_send_dialog_download_url);
        // Reserves the URL plus one for the space the listener inserts, e.g. a 30 character URL
        // reserves 31 of the 160; an empty URL reserves nothing.
        final int reservedLength = downloadUrl.length() > 0 ? downloadUrl.length() + 1 : 0;
        new EditDialog.Builder(context)
                .setTitle(R.string.sms_invite_send_dialog_title_single_contact)
                .setSubtitle(question)
                .setButtonOneText(R.string.sms_invite_send_dialog_confirm)
                .setDefaultButtonTwoText()
                .setDefaultText()
                .setExtraLabel(downloadUrl)
                .setReservedLength(reservedLength)
                .setMaxLength(160)
                .setShowCounter()
                .setListener(new SmsInviteClickListener(downloadUrl, phoneNumber))
                .create()
                .show();
    }
}
