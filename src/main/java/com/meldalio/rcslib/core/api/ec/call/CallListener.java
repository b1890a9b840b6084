package com.meldalio.rcslib.core.api.ec.call;

/**
 * Classes that do not extend CallListenerAdapter must supply all seven callbacks.
 */
public interface CallListener {
    void onCallState(int newState);

    void onCallError(String errorMsg);

    void onCallEvent(int error);

    void onCallStart();

    void onCallEnd();

    void onCallHold();

    void onCallResume();
}
