/*
 * Signals that no core instance exists, using a fixed message.
 */
package com.meldalio.rcslib.core.api;

public final class CoreUnavailableException extends ApiException {
    public CoreUnavailableException() {
        super("Core service not available");
    }
}
