package com.meldalio.rcslib.core.settings;

/**
 * HTTPS provisioning failed for the given reason; title and message are the server's text for the
 * user, or null when it sent none.
 */
public final class ProvisioningFailureEvent {

    public final int reason;

    public final String title;

    public final String message;

    public ProvisioningFailureEvent(int reason, String title, String message) {
        this.reason = reason;
        this.title = title;
        this.message = message;
    }
}
