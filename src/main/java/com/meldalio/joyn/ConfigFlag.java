/*
 * Wraps a single boolean that is set once at construction and never changed.
 */
package com.meldalio.joyn;

public final class ConfigFlag {

    private final boolean enabled;

    public ConfigFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
