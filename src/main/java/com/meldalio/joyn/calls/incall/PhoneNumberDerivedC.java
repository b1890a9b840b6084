package com.meldalio.joyn.calls.incall;

/**
 * Adds nothing to PhoneNumberBase; only the type differs.
 */
public final class PhoneNumberDerivedC extends PhoneNumberBase {
    public PhoneNumberDerivedC(String phoneNumber) {
        super(phoneNumber);
    }
}
