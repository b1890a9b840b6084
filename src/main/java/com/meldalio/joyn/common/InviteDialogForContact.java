/*
 * Builds the name shown in an SMS invite for a contact and opens the invite dialog, running on the
 * UI thread via SmsInviteHelper.
 */
package com.meldalio.joyn.common;

import android.app.Activity;

import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.utils.StringUtils2;

final class InviteDialogForContact implements Runnable {
    final String number;
    final Contact contact;
    final Activity activity;

    InviteDialogForContact(String number, Contact contact, Activity activity) {
        this.number = number;
        this.contact = contact;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String name = number;
        if (contact != null && !StringUtils2.isBlank(contact.getDisplayName())){
            final String displayName = contact.getDisplayName();
            // The number is appended only when the contact has several phones and this one is not
            // the primary, e.g. "Name (0170123)"; without a display name the raw number is shown.
            if(contact.getPhones().length > 1 && !name.equalsIgnoreCase(contact.getPrimaryNumberString())) {
                name = displayName + " (" + name + ")";
            }else{
                name = displayName;
            }
        }
        SmsInviteHelper.showInviteDialog(activity, number, name);
    }
}
