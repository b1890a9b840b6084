package com.meldalio.rcslib.core.api.polling;

import android.content.Context;
import android.support.annotation.NonNull;

import timber.log.Timber;
import com.meldalio.scheduling.ExecutorUtils;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.capability.CapabilityUpdate;
import com.meldalio.rcslib.core.capability.EmptyEvent;
import com.meldalio.rcslib.core.capability.NumberListResult;
import com.meldalio.rcslib.core.capability.NumberWithCount;
import com.meldalio.rcslib.core.capability.RetryCount;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implementation of a polling mechanism for RCS numbers.
 *
 */
public final class PollingMonitor extends BaseEventBusSubscriber {

    /**
     * Provides service for evaluating numbers.
     */
    private ContactsApi contacts;

    /**
     * Holds the current running state of polling monitor process.
     */
    private boolean running = false;

    /**
     * Holds the current status of the background polling.
     */
    private boolean polling = false;

    /**
     * List of all numbers these are requested to poll.
     */
    protected final HashSet<PhoneNumber> registeredNumbers = new HashSet<PhoneNumber>(0);

    /**
     * List of all matched contacts from {@link #registeredNumbers}.
     */
    protected final HashSet<PhoneNumber> matchedNumbers = new HashSet<PhoneNumber>(0);

    /**
     * List of all unmatched contacts from {@link #registeredNumbers}.
     */
    protected final HashSet<PhoneNumber> unmatchedNumbers = new HashSet<PhoneNumber>(0);

    /**
     * Signals that the monitor has any unmatched numbers.
     */
    public boolean hasUnmatchedNumbers() {
        // True only while the monitor is active and some registered number is missing from
        // matchedNumbers; unmatchedNumbers is not consulted. When the monitor is inactive this is
        // false, so the strategies treat polling as finished.
        return this.isActive() && !matchedNumbers.containsAll(registeredNumbers);
    }

    /**
     * Signals that the monitor detected that it is currently running and it had
     * registered numbers with which it works.
     */
    public boolean isActive() {
        // All three must hold: running is set by onStart, polling is set by the first
        // NumberListResult, and at least one number must be registered. onStop clears all three.
        return this.running && this.polling && CollectionUtils.isNotEmpty(registeredNumbers);
    }

    /**
     * The numbers that request this to monitors their capabilities
     */
    public int getRegisteredCount() {
        return CollectionUtils.isEmpty(registeredNumbers) ? 0 : registeredNumbers.size();
    }

    /**
     * The number of matched contacts. See {@link #matchedNumbers}
     */
    public int getMatchedCount() {
        return CollectionUtils.isEmpty(matchedNumbers) ? 0 : matchedNumbers.size();
    }

    /**
     * The number of unmatched contacts. See {@link #unmatchedNumbers}
     */
    public int getUnmatchedCount() {
        return CollectionUtils.isEmpty(unmatchedNumbers) ? 0 : unmatchedNumbers.size();
    }

    /**
     * The registered context that will be used during polling.
     */
    protected Context context;

    /**
     * The object responsible for managing the polling task.
     */
    private ExecutorService executor;

    /**
     * The list of users that are concerned about the state of this polling
     * monitor.
     */
    private final Vector<PollListener> listeners = new Vector<PollListener>(0);

    /**
     * Listeners are called in registration order, on whichever thread delivers the event or runs
     * the strategy refresh.
     */
    public interface PollListener {

        public void onPollingStarted(int numbers);

        public void onPollingFinished();

        public void onNumbersUpdated(int count);

        public void onCountsUpdated(int reg, int matched, int unmatched);
    }

    /**
     * Creates the {@link PollingMonitor}. Initialize it with the host's context
     * and matching strategy.
     *
     * @param context  The host's context.
     * @param contacts The matching strategy.
     * @param callback The specified matching callback.
     */
    public PollingMonitor(@NonNull Context context, @NonNull ContactsApi contacts,
            @NonNull PollCallback callback) {
        this.context = context;
        this.contacts = contacts;
        this.callback = callback;
        if (this.running) {
            this.onStop();
        }
        // FullRefreshStrategy is the default until useIncrementalStrategy replaces it.
        this.strategy = new FullRefreshStrategy(this);
    }

    /**
     * A callback that will be invoked for polling monitor events. It is
     * notified before any {@link PollListener}.
     *
     */
    public interface PollCallback {

        /**
         * The implementation is supposed to react when the polling monitor
         * stopped process.
         */
        public void onPollStopped();

        /**
         * The implementation is supposed to react when a reset for the polling
         * monitor have been requested.
         */
        public void onPollReset();
    }

    /**
     * The specified {@link PollCallback} instance. The callback is notified
     * before any other {@link PollListener}.
     */
    private PollCallback callback;

    /**
     * Starts the polling monitor process. If it is already running, a refresh
     * of the current strategy is scheduled instead.
     */
    @Override
    public final void onStart() {
        // The first call registers with the event bus and creates a single-thread executor. Later
        // calls queue a strategy refresh on it, so refreshes run one at a time in order. If the
        // executor has been shut down, a repeated call does nothing.
        if (!this.running) {
            super.onStart();
            this.running = true;
            this.executor = Executors.newSingleThreadExecutor();
            Timber.d("Monitor started!");
        } else if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.execute(new PollRunnable(this));
        }
    }

    /**
     * Returns the contacts API used for matching the numbers.
     */
    final ContactsApi getContacts() {
        return this.contacts;
    }

    /**
     * Registers a listener for polling events.
     *
     * @param listener The additional listener.
     */
    public final void addListener(PollListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Requests the {@link PollingMonitor} to stop the background polling
     * process, if any, and clears all numbers.
     */
    @Override
    public final synchronized void onStop() {
        // The number sets are cleared under LOCK so a strategy refresh on another thread never
        // sees them half cleared. Resetting running and polling makes the next NumberListResult
        // announce onPollingStarted again. A later onStart creates a fresh executor.
        super.onStop();
        synchronized (LOCK) {
            this.registeredNumbers.clear();
            this.matchedNumbers.clear();
            this.unmatchedNumbers.clear();
        }
        ExecutorUtils.shutdownQuietly(this.executor);
        this.running = false;
        this.polling = false;
        Timber.d("Monitor stopped!");
    }

    /**
     * The polling strategy to be used.
     */
    PollStrategy strategy;

    /**
     * Unregisters a listener for polling events.
     *
     * @param listener The listener.
     */
    public final void removeListener(PollListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // Runs on collection. It stops the monitor and drops listeners even if onStop was never
        // called.
        this.onStop();
        this.listeners.clear();
        super.finalize();
    }

    /**
     * Lock guarding the registered, matched and unmatched numbers.
     */
    static final Object LOCK = new Object();

    /**
     * Notifies the callback and then all listeners that polling is finished.
     */
    final void onPollingFinished() {
        // The callback is told before any listener, as PollCallback promises.
        Timber.d("Polling is finished");
        this.callback.onPollStopped();
        for (PollListener listener : this.listeners.toArray(new PollListener[0])) {
            listener.onPollingFinished();
        }
    }

    /**
     * Notifies all listeners, that the counts of registered, matched and
     * unmatched numbers have been changed.
     */
    final void notifyCountsChanged() {
        // The three counts are read one after another without LOCK, so listeners get a snapshot
        // that may mix states.
        int registered = this.getRegisteredCount();
        int matched = this.getMatchedCount();
        int unmatched = this.getUnmatchedCount();
        for (PollListener listener : this.listeners.toArray(new PollListener[0])) {
            listener.onCountsUpdated(registered, matched, unmatched);
        }
    }

    /**
     * Requests the {@link PollingMonitor} to reset the polling strategy to the
     * {@link IncrementalStrategy}. This will stop all previously set polling
     * monitor and will replace its strategy.
     */
    public final void useIncrementalStrategy() {
        // Stopping clears every number and shuts the executor down, so the caller must call
        // onStart and resend numbers after switching.
        if (this.running) {
            this.onStop();
        }
        this.strategy = new IncrementalStrategy(this);
    }

    /**
     * Passes the updated number to the strategy while unmatched numbers remain.
     */
    @Subscribe()
    public final void onEventReceived(CapabilityUpdate event) {
        // Updates are ignored once every registered number is matched or the monitor is inactive.
        if (this.hasUnmatchedNumbers() && this.strategy != null) {
            this.strategy.onNumberChanged(event.number);
        }
    }

    /**
     * Registers the received numbers and starts polling for them.
     */
    @Subscribe
    public final void onEventReceived(NumberListResult event) {

        PhoneNumber[] array = event.numbers;

        // send a reset request if it is asked for.
        if (event.flag) {
            // The reset callback fires before any polling state changes, even when the list is
            // empty.
            this.callback.onPollReset();
        }

        // notify listeners that polling started.
        if (!this.isActive()) {
            // Only the first list after start or stop announces polling. It reports this list's
            // length, not the total registered.
            Timber.d("Polling started for %s numbers", array.length);
            this.polling = true;
            for (PollListener listener : this.listeners.toArray(new PollListener[0])) {
                listener.onPollingStarted(array.length);
            }
        }

        // needed wrapper call that synchronizes all usages
        // of the polling monitor list.
        synchronized (LOCK) {
            // An empty list, or a shorter one of numbers already matched, registers no number.
            // Every registered number counts as matched, so hasUnmatchedNumbers turns false. No
            // finish notification is sent here.
            if (CollectionUtils.isEmpty(array)) {
                this.matchedNumbers.clear();
                this.matchedNumbers.addAll(registeredNumbers);
            } else if (array.length < this.matchedNumbers.size()
                    && this.matchedNumbers.containsAll(Arrays.asList(array))) {
                this.matchedNumbers.clear();
                this.matchedNumbers.addAll(registeredNumbers);
            } else {
                // register the numbers and refresh.
                this.registeredNumbers.addAll(Arrays.asList(array));
                this.strategy.refresh();
            }
        }
    }

    @Subscribe
    public final void onEventReceived(EmptyEvent event) {
        // Finishes polling unconditionally, without checking whether the monitor is active.
        this.onPollingFinished();
    }

    /**
     * Handle the single update.
     */
    @Subscribe()
    public final void onEventReceived(NumberWithCount event) {
        // Handled exactly like CapabilityUpdate.
        if (this.hasUnmatchedNumbers() && this.strategy != null) {
            this.strategy.onNumberChanged(event.number);
        }
    }

    /**
     * Forwards the updated number count to all listeners.
     */
    @Subscribe
    public final void onEventReceived(RetryCount event) {
        // Only forwarded; monitor state is not changed.
        for (PollListener listener : this.listeners.toArray(new PollListener[0])) {
            listener.onNumbersUpdated(event.count);
        }
    }
}
