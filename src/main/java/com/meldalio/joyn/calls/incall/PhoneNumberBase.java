/*
 * Abstract base that holds a phone number string, set once at construction and read-only for
 * subclasses.
 */
package com.meldalio.joyn.calls.incall;

public abstract class PhoneNumberBase {
    private final String phoneNumber;

    public PhoneNumberBase(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }
}
