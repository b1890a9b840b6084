/*
 * Answers ContactsApi2's name-order question from the app preferences, reading them on every call
 * so a changed setting applies without rebuilding the API.
 */
package com.meldalio.joyn.contacts;

import android.content.Context;

import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

final class ContactsEnabledChecker implements ContactsApi2.NameOrderProvider {

    final ContactsModule contactsModule;
    final Context context;

    ContactsEnabledChecker(ContactsModule module, Context context) {
        contactsModule = module;
        this.context = context;
    }

    @Override
    public final boolean isLastNameOrder() {
        return JoynPreferences.isContactsOrderLastName(context);
    }
}
