package com.meldalio.joyn.multiclient;

/**
 * Event posted when the multi client state has changed.
 */
public final class ClientActiveEvent {

    /**
     * True when another client is active. DefaultSmsStrategy sends the inverse of its default SMS
     * flag.
     */
    private final boolean enabled;

    public ClientActiveEvent(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the flag carried by this event
     */
    public final boolean getEnabled() {
        return enabled;
    }

}
