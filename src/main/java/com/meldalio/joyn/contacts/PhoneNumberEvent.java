/*
 * Immutable EventBus payload holding a phone number string and a flag, which
 * ContactSelectionBridge sets true on block and false on unblock.
 */
package com.meldalio.joyn.contacts;

public final class PhoneNumberEvent {

    private final String phoneNumber;
    private final boolean selected;

    public PhoneNumberEvent( String number, boolean atSelected ) {
        phoneNumber = number;
        selected = atSelected;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final boolean isSelected() {
        return selected;
    }
}
