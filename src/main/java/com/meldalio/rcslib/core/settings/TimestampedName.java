/*
 * Holds a name, a boxed timestamp that may be null, and an enabled flag.
 */
package com.meldalio.rcslib.core.settings;

public final class TimestampedName {

    public final String name;

    public final Long timestamp;

    public final boolean enabled;

    public TimestampedName(String name, Long timestamp, boolean enabled) {
        this.name = name;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

}
