/*
 * Immutable holder of a single enabled flag, set once in the constructor.
 */
package com.meldalio.joyn.webaccess;

public final class WebAccessFlag {

    private final boolean enabled;

    public WebAccessFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

}
