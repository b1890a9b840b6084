package com.meldalio.joyn.multiclient;

/**
 * Event posted when the default sms app state was checked without a change.
 */
public final class ClientInactiveEvent {

    /**
     * Sent only by DefaultSmsStrategy when its state did not change; the flag means the same as in
     * ClientActiveEvent.
     */
    private final boolean enabled;

    public ClientInactiveEvent(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the flag carried by this event
     */
    public final boolean getEnabled() {
        return enabled;
    }

}
