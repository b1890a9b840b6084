package com.meldalio.joyn.calls.incall;

/**
 * Adds nothing to PhoneNumberBase; only the type differs.
 */
public final class PhoneNumberDerivedA extends PhoneNumberBase {
    public PhoneNumberDerivedA(String phoneNumber) {
        super(phoneNumber);
    }
}
