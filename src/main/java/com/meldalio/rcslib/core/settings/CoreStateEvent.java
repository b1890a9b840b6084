package com.meldalio.rcslib.core.settings;

/**
 * State of the RCS core service: 0 starting, 1 started, 2 stopping, 3 stopped, 4 failed.
 */
public final class CoreStateEvent {

    public final int state;

    public CoreStateEvent(int state) {
        this.state = state;
    }

    public final boolean isStarting() {
        return state == 0;
    }

    public final boolean isStarted() {
        return state == 1;
    }

    public final boolean isStopping() {
        return state == 2;
    }

    public final boolean isStopped() {
        return state == 3;
    }

    public final boolean hasFailed() {
        return state == 4;
    }

    /**
     * The service is on: being started or started.
     */
    public final boolean isActive() {
        return isStarting() || isStarted();
    }
}
