/*
 * Supplies ContactsApi2 with display names and the full native contact list by forwarding each
 * call to ContactUtils, using the Context given at construction. ContactsManagerFactory creates
 * one for each ContactsApi2 it builds.
 */
package com.meldalio.joyn.contacts;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.NativeContactInfo;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

final class ContactLookupAdapter implements ContactsApi2.ContactSource {

    final ContactsModule contactsModule;
    final Context context;

    ContactLookupAdapter(ContactsModule module, Context context) {
        contactsModule = module;
        this.context = context;
    }

    @Override
    @NonNull
    public final String getDisplayName(PhoneNumber phoneNumber, boolean flag) {
        // The flag goes to ContactUtils unchanged.
        return ContactUtils.getDisplayNameForNumber(phoneNumber, context, flag);
    }

    @Override
    @NonNull
    public final List<NativeContactInfo> getAllContacts() {
        return ContactUtils.getAllContacts(context);
    }
}
