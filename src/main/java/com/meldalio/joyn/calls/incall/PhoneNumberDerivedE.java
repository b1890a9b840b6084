package com.meldalio.joyn.calls.incall;

/**
 * Adds nothing to PhoneNumberBase; only the type differs.
 */
public final class PhoneNumberDerivedE extends PhoneNumberBase {
    public PhoneNumberDerivedE(String phoneNumber) {
        super(phoneNumber);
    }
}
