package com.meldalio.rcslib.core.api.ec.call;

/**
 * Adaptor for {@link CallListener}
 */
public abstract class CallListenerAdapter implements CallListener {
    /**
     * onCallAborted, onCallError, onCallStart and onCallEnd are final no-ops, so subclasses can
     * override only the delivery status and the data callbacks.
     */
    @Override
    public final void onCallAborted(int reason) {
    }

    @Override
    public void onCallDeliveryStatus(String status) {
    }

    @Override
    public final void onCallError(int errorCode) {

    }

    @Override
    public final void onCallStart() {

    }

    @Override
    public final void onCallEnd() {

    }

    @Override
    public void onCallDataReceived() {

    }

    @Override
    public void onCallDataTransferred() {

    }
}
