/*
 * Event bus message carrying a contact's number. The location share classes post it after session
 * changes.
 */
package com.meldalio.joyn.calls.incall;

public final class PhoneNumberEvent {
    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    private final String phoneNumber;

    public PhoneNumberEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
