package com.meldalio.rcslib.core.api.polling;

/**
 * Task that refreshes the monitor's current strategy. It is executed on the
 * monitor's executor.
 */
final class PollRunnable implements Runnable {

    /**
     * The target of the work.
     */
    final PollingMonitor monitor;

    /**
     * Constructor.
     */
    PollRunnable(PollingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        // The strategy field is read when the task runs, so a strategy swapped after queuing is
        // the one refreshed.
        this.monitor.strategy.refresh();
    }
}
