package com.meldalio.joyn.calls.incall;

/**
 * Adds nothing to PhoneNumberBase; only the type differs.
 */
public final class PhoneNumberDerivedB extends PhoneNumberBase {
    public PhoneNumberDerivedB(String phoneNumber) {
        super(phoneNumber);
    }
}
