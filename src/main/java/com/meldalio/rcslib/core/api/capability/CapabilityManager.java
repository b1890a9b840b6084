package com.meldalio.rcslib.core.api.capability;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.scheduling.ExecutorUtils;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.capability.BasicNumberEvent;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.capability.CapabilityUpdate;
import com.meldalio.rcslib.core.capability.NumberWithCount;
import com.meldalio.rcslib.core.capability.RetryRequestEvent;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.subscriber.EmptyRecord;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;

import timber.log.Timber;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The capability manager retrieves and keeps track on capability requests, that were issued and their timeout expired.
 */
public final class CapabilityManager extends BaseEventBusSubscriber {

    private final CapabilityApi capabilityApi;
    /**
     * Shared timer that CapabilityRequestTask puts in pendingTimers to mark a number pending
     * before its own timeout timer exists.
     */
    private final Timer timer = new Timer();
    private RetryQueue retryQueue = new RetryQueue();

    private ExecutorService executor;
    private ConcurrentHashMap<PhoneNumber, Capabilities> capabilitiesCache;
    /**
     * A number counts as pending exactly while it has an entry here.
     */
    private ConcurrentHashMap<PhoneNumber, Timer> pendingTimers;
    private boolean started = false;
    private boolean active = false;

    public CapabilityManager(@NonNull CapabilityApi capabilityApi) {
        this.capabilityApi = capabilityApi;
        capabilitiesCache = new ConcurrentHashMap<>(0);
        pendingTimers = new ConcurrentHashMap<>(0);
    }

    /**
     * Returns cached capabilities younger than timeout ms. Otherwise it starts one request if none
     * is pending and returns null. Non-checkable numbers always get null and no request.
     */
    private Capabilities getFreshCapabilities(PhoneNumber phoneNumber, int timeout) {
        if (CapabilityApi.isCheckableNumber(phoneNumber)) {

            Capabilities result = capabilitiesCache.get(phoneNumber);

            if (result != null) {
                long timestamp = result.getTimestamp();
                long now = System.currentTimeMillis();
                // A timestamp in the future also counts as expired. For example, with a timeout of
                // 5000, stored at 1000 and now 7000, the age is 6000, so it is expired.
                boolean isExpired = now - timestamp > timeout
                        || now - timestamp < 0;

                if (!isExpired) {
                    Timber.v("Existing capabilities for " + phoneNumber + " are still valid.");
                    return result;
                }
            }

            // Prevents duplicate requests for one number. The task constructor adds the pending
            // entry on this thread, before the executor runs it.
            if (!isPending(phoneNumber)) {
                Timber.v("Capabilities non-existent/expired. Performing an OPTIONS request for %s", phoneNumber);
                // the task is responsible for adding a pending timer
                if (!ExecutorUtils.tryExecute(executor, new CapabilityRequestTask(phoneNumber))) {
                    pendingTimers.remove(phoneNumber);
                }

            } else {
                Timber.v("Already waiting an OPTIONS response for %s", phoneNumber);
            }

        }
        return null;
    }

    /**
     * The cache is written first, then the timeout and retry count are cleared, and only then is
     * CallStateEvent posted.
     */
    private void storeCapabilities(PhoneNumber number, Capabilities capabilities) {
        if (number == null || capabilities == null) {
            Timber.d("Receiving invalid capability parameters. {number: %1$s, capabilities: %2$s", number, capabilities);
            return;
        }

        capabilitiesCache.put(number, capabilities);

        cancelPendingTimer(number);
        resetRetryCount(number);

        EventBusUtils.postEvent(new CallStateEvent(number, capabilities));
    }

    /**
     * The timeout is cancelled first. BasicNumberEvent is posted only when no retry was queued.
     */
    private void handleRequestFailure(PhoneNumber number) {
        cancelPendingTimer(number);

        if (CapabilityApi.isCheckableNumber(number) && retryRequest(number)) {
            return;
        }
        EventBusUtils.postEvent(new BasicNumberEvent(number));
    }

    private void cancelPendingTimer(PhoneNumber number) {
        if (number == null) {
            return;
        }

        Timer timer = pendingTimers.remove(number);
        if (timer != null) {
            timer.cancel();
        }
    }

    private boolean isPending(PhoneNumber phoneNumber) {
        return pendingTimers.containsKey(phoneNumber);
    }

    /**
     * When the attempts are used up, the count is dropped, so a later failure counts from zero
     * again.
     */
    private boolean retryRequest(PhoneNumber number) {
        if (!retryQueue.isAvailable(number)) {
            resetRetryCount(number);
            return false;
        }
        return retryQueue.enqueueRetry(number);
    }

    private void resetRetryCount(PhoneNumber phoneNumber) {
        retryQueue.forgetNumber(phoneNumber);
    }

    /**
     * Returns stored capabilities for a single number or NULL.
     *
     * @param phoneNumber phoneNumber for the capabilities request
     * @return capability object or NULL
     */
    public final Capabilities getCapabilities(PhoneNumber phoneNumber) {
        // Looks in the cache first, then the contacts database. A database result is not put in
        // the cache.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }

        Capabilities result = capabilitiesCache.get(phoneNumber);
        if (result == null) {
            // try to restore capabilities from database
            String stringNumber = phoneNumber.getNumber();
            result = ContactsManager.getInstance().getContactCapabilities(stringNumber);
        }
        return result;
    }

    public final Capabilities getCapabilitiesFor(String number) {
        return getCapabilities(PhoneNumber.parse(number));
    }

    /**
     * Get capabilities from network if existing capabilities are outdated.
     * This method may return null capabilities but update them in background.
     *
     * @param phoneNumber phone number requested
     * @return capabilities or null (if not established yet)
     *
     * @see #getCapabilitiesWithTimeout
     * @see #getCapabilitiesWithLongTimeout
     */
    public final Capabilities getCapabilitiesNow(PhoneNumber phoneNumber) {
        // Uses the same 5000 ms freshness window as getCapabilitiesWithTimeout.
        return getFreshCapabilities(phoneNumber, 5000);
    }

    public final Capabilities getCapabilitiesNowFor(String number) {
        return getCapabilitiesNow(PhoneNumber.parse(number));
    }

    /**
     * Get capabilities from network if last capabilities update is outdated
     *
     * @see #getCapabilitiesNow(PhoneNumber) 
     * @see #getCapabilitiesWithLongTimeout(PhoneNumber) 
     */
    public final Capabilities getCapabilitiesWithTimeout(PhoneNumber number) {
        return getFreshCapabilities(number, 5000);
    }

    /**
     * Get capabilities with longer timeout
     *
     * @see #getCapabilitiesNow(PhoneNumber) 
     * @see #getCapabilitiesWithTimeout(PhoneNumber) 
     */
    public final Capabilities getCapabilitiesWithLongTimeout(PhoneNumber number) {
        // Cached results count as fresh for 10000 ms here.
        return getFreshCapabilities(number, 10000);
    }

    /**
     * Sends a new OPTIONS request for the number whatever is cached, unless one is already
     * pending; the answer arrives as a CallStateEvent like any other.
     */
    public final void requestContacts(String number) {
        PhoneNumber phoneNumber = PhoneNumber.parse(number);
        if (phoneNumber == null) {
            return;
        }
        capabilitiesCache.remove(phoneNumber);
        // The task marks the number pending when built; a stopped manager runs nothing, so the
        // mark is taken back.
        if (!isPending(phoneNumber)
                && !ExecutorUtils.tryExecute(executor, new CapabilityRequestTask(phoneNumber))) {
            pendingTimers.remove(phoneNumber);
        }
    }

    /**
     * Drops the cache and asks the capability service for every known contact, off the caller's
     * thread. Answers arrive one by one as CapabilityUpdate events.
     */
    public final void requestAllContacts() {
        capabilitiesCache.clear();
        ExecutorUtils.tryExecute(executor, new AllContactsRequestTask());
    }

    @Override
    public final void onStart() {
        // Repeated starts are ignored until onStop. Any old executor is shut down before a new
        // pool of three threads is created.
        if (!started) {
            super.onStart();

            started = true;
            ExecutorUtils.shutdownQuietly(executor);
            executor = Executors.newFixedThreadPool(3);
            active = true;
            Timber.d("Manager started!");
        }
    }

    @Override
    public final void onStop() {
        // Not guarded by started. Drops the cache and cancels every timeout timer, but retry
        // counts are kept.
        super.onStop();

        ExecutorUtils.shutdownQuietly(executor);
        capabilitiesCache.clear();
        if (CollectionUtils.isNotEmpty(pendingTimers)) {
            for (Map.Entry<PhoneNumber, Timer> entry : pendingTimers.entrySet()) {
                entry.getValue().cancel();
            }
        }
        pendingTimers.clear();
        started = false;
        active = false;
    }

    @Subscribe
    public final void onEventReceived(CapabilityUpdate update) {
        Timber.v("Received contact capabilities: " + update.number + " | " + update.capabilities);
        storeCapabilities(update.number, update.capabilities);
    }

    /**
     * The address book changed: every contact is asked again, as the settings' check does.
     */
    @Subscribe
    public final void onEventReceived(EmptyRecord addressBookChanged) {
        requestAllContacts();
    }

    @Subscribe
    public final void onEventReceived(NumberWithCount numberWithCount) {
        handleRequestFailure(numberWithCount.number);
    }

    /**
     * Runs off the posting thread. An empty flag restarts every queued number from zero attempts.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEventReceived(FlagValue flagValue) {
        if (flagValue.empty) {
            retryQueue.runRetryQueue();
        }
    }

    /**
     * Runnable class to perform an OPTIONS request to the given phone number.
     * Activates a timeout in case no response arrives.
     */
    private final class CapabilityRequestTask implements Runnable {
        private PhoneNumber number;

        /**
         * Marks the number pending at construction, on the caller's thread, so isPending is
         * already true before run starts.
         */
        private CapabilityRequestTask(@NonNull PhoneNumber number) {
            this.number = number;
            pendingTimers.put(this.number, timer);
            Timber.v("CapabilityCheckThread is created to request %1$s capabilities.", this.number);
        }

        @Override
        public final void run() {

            if (!CapabilityApi.ensureImsConnected()) {
                Timber.v("Check capability API");

                // if ims is not registered, then repeat checking a few times
                int counter = 1;
                // The delays grow as 100, 200, ... 2000 ms, which totals about 21000 ms before
                // giving up.
                final int checks = 20;

                try {
                    while (!CapabilityApi.ensureImsConnected() && counter <= checks) {
                        // wait requires holding this object's monitor.
                        synchronized (this) {
                            long timeout = 100 * counter;
                            this.wait(timeout);

                            Timber.d("Attempting start capabilities check [%1$s/%2$s]",
                                    counter, checks);
                            counter++;
                        }
                    }
                } catch (InterruptedException error) {
                    Timber.i(error, "Error requesting capabilities: ");
                    // if wait is broken, retries make no sense
                    handleRequestFailure(number);
                    return;
                }

                // IMS is still not registered
                if (!CapabilityApi.ensureImsConnected()) {
                    Timber.e("Requesting capabilities failed");
                    handleRequestFailure(number);
                    return;
                }
            }

            boolean isUnknownNumber = !CapabilityApi.isCheckableNumber(number);

            // handleRequestFailure will not retry a non-checkable number, so BasicNumberEvent
            // follows.
            if (isUnknownNumber) {
                Timber.w("Skip checking of phone number %1$s", number);

                capabilitiesCache.put(number, new Capabilities());
                handleRequestFailure(number);
                return;
            }

            // request immediate presence capabilities
            try {
                Capabilities capabilities = CapabilityApi.requestCapabilities(number);
                // The entry is removed first so that storeCapabilities finds no timer to cancel,
                // since the entry is the shared manager timer.
                if (capabilities != null) {
                    // the capabilities are available immediately
                    // no pending operation necessary, no timeout to start
                    pendingTimers.remove(number);
                    // store and send event
                    storeCapabilities(number, capabilities);
                    return;
                }

                //  start a timeout to retry requesting capabilities if no response arrives
                Timer nextTimer = new Timer();
                TimerTask timeoutTask = new TimeoutTask(number);

                // the overall transaction timeout (milliseconds)
                int sipTimerF = 32 * RcsSettings.getInstance().getSipTimerT1();
                nextTimer.schedule(timeoutTask, sipTimerF);

                // schedule new timeout
                pendingTimers.put(number, nextTimer);
                // Integer division, so 16000 ms prints as 16 and 1500 ms prints as 1.
                Timber.d("Timeout is activated and elapses after %1$s seconds.", sipTimerF / 1000);

            } catch (Exception exception) {
                Timber.i(exception, "Error requesting capabilities: ");
                // request failed early before time out
                handleRequestFailure(number);
            }
        }
    }

    /**
     * One bulk request for all contacts; a failure is only logged, as there is no single number to
     * report it for.
     */
    private static final class AllContactsRequestTask implements Runnable {
        @Override
        public final void run() {
            try {
                CapabilityApi.requestAllCapabilities();
            } catch (Exception exception) {
                Timber.i(exception, "Error requesting capabilities of all contacts: ");
            }
        }
    }

    /**
     * Broadcast an event if the capability response did not arrive in time.
     */
    private final class TimeoutTask extends TimerTask {
        private PhoneNumber number;

        TimeoutTask(PhoneNumber number) {
            this.number = number;
        }

        @Override
        public final void run() {
            Timber.d("OPTIONS request timeout for %1$s", number);
            // Cleared before retrying so that the new getCapabilitiesNow call is not stopped by
            // isPending.
            cancelPendingTimer(number);

            // return failure for the number
            if (!retryRequest(number)) {
                // Posted only when no retry was queued, for example after 10 attempts.
                EventBusUtils.postEvent(new RetryRequestEvent(number));
            }
        }
    }

    private final class RetryQueue {

        /**
         * Attempt count per number. A missing key means no retries yet.
         */
        ConcurrentHashMap<PhoneNumber, Integer> retryCounts = new ConcurrentHashMap<>(0);

        // false only if the number is queued and has no attempts left
        final boolean isAvailable(PhoneNumber phoneNumber) {
            return !retryCounts.containsKey(phoneNumber)
                    || retryCounts.get(phoneNumber) + 1 <= 10;
        }

        /**
         * The cache entry is removed first, so getCapabilitiesNow starts a new request unless one
         * is pending. Returns false for null, non-mobile or exhausted numbers.
         */
        final boolean enqueueRetry(PhoneNumber phoneNumber) {
            boolean result = false;

            if (phoneNumber != null) {
                if (phoneNumber.isMobile()) {
                    if (phoneNumber != null) {
                        capabilitiesCache.remove(phoneNumber); // reset cache
                    }

                    Integer retryCount = retryCounts.get(phoneNumber);

                    // if phone number is not in the queue
                    if (retryCount == null || retryCount < 0) {
                        // add it with 0 attempts
                        retryCounts.put(phoneNumber, retryCount = 0);
                    }
                    // increase retry count
                    ++retryCount;

                    // The check happens after incrementing: a stored 10 becomes 11 here and is
                    // refused, so a number gets at most 10 retries.
                    if (retryCount > 10) {
                        Timber.d("The MAX attempts to get capabilities to %1$s was reached.", phoneNumber);
                        return false;
                    }

                    boolean wasPending = isPending(phoneNumber);
                    if (getCapabilitiesNow(phoneNumber) == null) {
                        // request might still be pending
                        if (!wasPending) {
                            Timber.d("Retrying get capabilities to %1$s. Attempt [%2$s/%3$s].", phoneNumber, retryCount, 10);
                            retryCounts.put(phoneNumber, retryCount);
                        }
                        result = true;
                    }
                }
            }
            return result;
        }

        void runRetryQueue() {
            // Each count is reset to zero and any running timeout is cancelled before
            // re-enqueueing, so every queued number gets a full set of attempts. ConcurrentHashMap
            // iteration tolerates the puts made inside the loop.
            if (!CollectionUtils.isEmpty(this.retryCounts)) {
                Timber.d("Restarting the entire retry queue.");
                // start over the entire queue and try each number again
                for (PhoneNumber queuedNumber : retryCounts.keySet()) {
                    retryCounts.put(queuedNumber, 0);
                    cancelPendingTimer(queuedNumber); // in case the timer hasn't elapsed yet
                    this.enqueueRetry(queuedNumber);
                }
            }
        }

        /**
         * Null-safe. A removed number is no longer restarted by runRetryQueue.
         */
        final void forgetNumber(PhoneNumber phoneNumber) {
            if (phoneNumber != null && CollectionUtils.isNotEmpty(retryCounts)) {
                retryCounts.remove(phoneNumber);
            }
        }
    }
}
