/*
 * Exposes one shared instance, and the private constructor stops any other from being created.
 */
package com.meldalio.joyn.preferences;

public final class PreferencesHolder {

    public static final PreferencesHolder INSTANCE = new PreferencesHolder();

    private PreferencesHolder() {
    }
}
