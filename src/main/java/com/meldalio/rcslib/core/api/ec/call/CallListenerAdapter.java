package com.meldalio.rcslib.core.api.ec.call;

/**
 * Adaptor for {@link CallListener}
 */
public abstract class CallListenerAdapter implements CallListener {
    /**
     * onCallState, onCallEvent, onCallStart and onCallEnd are final no-ops, so subclasses can
     * override only error, hold and resume.
     */
    @Override
    public final void onCallState(int newState) {
    }

    @Override
    public void onCallError(String errorMsg) {
    }

    @Override
    public final void onCallEvent(int error) {

    }

    @Override
    public final void onCallStart() {

    }

    @Override
    public final void onCallEnd() {

    }

    @Override
    public void onCallHold() {

    }

    @Override
    public void onCallResume() {

    }
}
