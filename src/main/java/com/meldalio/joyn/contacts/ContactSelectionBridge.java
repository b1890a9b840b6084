/*
 * Relays blocking-manager callbacks to the default EventBus as PhoneNumberEvent: a block posts the
 * number with the flag true, an unblock with false. Only the number string from the PhoneNumber is
 * carried in the event.
 */
package com.meldalio.joyn.contacts;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;

final class ContactSelectionBridge implements ContactBlockingManager.BlockListener {

    final ContactsModule contactsModule;

    ContactSelectionBridge(ContactsModule module) {
        contactsModule = module;
    }

    @Override
    public final void onBlocked(PhoneNumber phoneNumber) {
        EventBus.getDefault().post(new PhoneNumberEvent(phoneNumber.getNumber(), true));
    }

    @Override
    public final void onUnblocked(PhoneNumber phoneNumber) {
        EventBus.getDefault().post(new PhoneNumberEvent(phoneNumber.getNumber(), false));
    }

}
