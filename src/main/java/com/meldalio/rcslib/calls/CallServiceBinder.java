package com.meldalio.rcslib.calls;

import android.os.Binder;

/**
 * The Class CallServiceBinder.
 */
public final class CallServiceBinder extends Binder {

    /** The service. */
    private CallService service;

    /**
     * Instantiates a new call service binder.
     *
     * @param service the service
     */
    public CallServiceBinder(CallService service) {
        this.service = service;
    }

    /**
     * Gets the service.
     *
     * @return the service
     */
    public final CallService getService() {
        return service;
    }
}
