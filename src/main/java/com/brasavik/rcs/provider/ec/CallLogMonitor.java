/*
 * Keeps the app's enriched call log in step with the device's native call log. Native call-log
 * changes, the end of a phone call, a local permission-granted broadcast and explicit sync() calls
 * all post CHECK_MESSAGE to a handler on the main looper. Content changes and call ends are
 * delayed by MINIMUM_CHECK_PERIOD and dropped while a check is already pending. The handler checks
 * call-log permissions and hands the work to a single-thread executor, which reads both logs into
 * lists and walks them side by side to add, update or delete enriched rows. Content and call-state
 * events only arrive after register() succeeds, and unregister() detaches them again.
 */
package com.brasavik.rcs.provider.ec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallLogMonitor {

    private Context mContext;

    /**
     * The only message `what` that handleMessage acts on; any other value is ignored.
     */
    private final static int CHECK_MESSAGE = 1;

    private TelephonyManager tm;

    /**
     * Delay in milliseconds between a content or call-state event and the check it schedules;
     * further events inside this window are absorbed by the hasMessages test.
     */
    private static final int MINIMUM_CHECK_PERIOD = 1000;

    Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Set only when register() had the call-log permissions and attached the observer and
     * listener, so a later register() retries after a denial.
     */
    private boolean mIsRegistered = false;

    /**
     * Local broadcast action; permissionsReceiver matches it ignoring case and posts an immediate
     * check.
     */
    public static String PERMISSION_PHONE_GRANTED = "com.meldalio.joyn.permission_phone_granted";

    /**
     * Single-threaded, so submitted synchronization runs execute one after another and never
     * overlap.
     */
    private ExecutorService cleanupExecutor;

    /**
     * Bound to the main looper, so hasMessages and sendEmptyMessageDelayed from the observer and
     * listener act on one message queue.
     */
    @SuppressLint("HandlerLeak")
    class CheckHandler extends Handler {

        /**
         * Lock guarding the hand-off between handleMessage, which posts requests, and the executor
         * runnable, which consumes them.
         */
        final Object check = new Object();

        /**
         * Set when a check arrives while a run is in progress; the running loop sees it and
         * synchronizes again instead of a second runnable being queued.
         */
        boolean isCleanupNeeded;

        /**
         * True while the executor runnable is inside its synchronization loop.
         */
        boolean isCleanupRunning;

        CheckHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Walks both lists with one index each. The native entry is taken as the source of truth,
         * and the side whose date is smaller, or both on equal dates, advances on each step. All
         * changes go between startBatch and applyBatch; when the native list is empty, the
         * enriched log is cleared instead.
         */
        private void performCallsSynchronization(List<NativeCallLog.LogEntry> mNativeCalls,
                List<EnrichedCallLog.LogEntry> mCalls) {

            // Null and empty are treated alike; with no native entries the else branch clears
            // every enriched row.
            boolean hasNativeCalls = mNativeCalls != null ? mNativeCalls.size() > 0 : false;

            if (hasNativeCalls) {
                EnrichedCallLog.Calls.startBatch();
                boolean hasMoreCalls = mCalls != null ? mCalls.size() > 0 : false;
                if (hasMoreCalls) {

                    int nativeEntryId = 0;
                    int calllogEntryId = 0;

                    // Both lists are known to be non-empty here, so index 0 is valid for each.
                    NativeCallLog.LogEntry nativeCallLogEntry = mNativeCalls.get(nativeEntryId);
                    EnrichedCallLog.LogEntry callLogEntry = mCalls.get(calllogEntryId);

                    // Loop to process the call entries
                    boolean callsChanged = false;
                    do {
                        boolean moveToNextNativeCallEntry = false;
                        boolean moveToNextCallEntry = false;
                        // Three cases while both sides remain: native date smaller means add or
                        // merge a duplicate, native date larger means delete the enriched row, and
                        // equal dates mean update it.
                        if (hasMoreCalls) {
                            if (hasNativeCalls) {
                                // Both cursor have more entries
                                if (nativeCallLogEntry.getDate() < callLogEntry.getDate()) {
                                    // Merge a duplicate call entry from Android Call Log into Calls, but
                                    // only if the pair is not yet in Joyn
                                    if ((callLogEntry.getDate() - nativeCallLogEntry.getDate()) < 1000
                                            && PhoneUtils.phoneNumbersSimilar(
                                                    callLogEntry.getNumber(),
                                                    nativeCallLogEntry.getNumber())
                                            && callLogEntry.isOutgoing() == nativeCallLogEntry
                                                    .isOutgoingType()) {

                                        // Example: native at 5000 ms and enriched at 5600 ms, with
                                        // similar numbers and the same direction, differ by 600 <
                                        // 1000, so the pair is merged and both indexes advance; at
                                        // 6200 ms the difference is 1200 and the native entry is
                                        // added instead.
                                        if (logger.isActivated()) {
                                            logger.debug("Merging duplicated call entry:\n Native: "
                                                    + nativeCallLogEntry + "\n Internal: "
                                                    + callLogEntry);
                                        }

                                        int updated = EnrichedCallLog.Calls.updateCall(mContext,
                                                nativeCallLogEntry, callLogEntry);
                                        callsChanged = callsChanged || updated > 0;

                                        moveToNextNativeCallEntry = true;
                                        moveToNextCallEntry = true;

                                    } else {
                                        // Only the native index advances, so the same enriched
                                        // entry is compared against the next native entry.
                                        Uri added = EnrichedCallLog.Calls.addCall(mContext,
                                                nativeCallLogEntry);
                                        callsChanged = callsChanged || added != null;

                                        moveToNextNativeCallEntry = true;
                                    }

                                } else {
                                    // The enriched entry is older than the current native entry
                                    // and did not match any earlier native entry, so it is
                                    // deleted.
                                    if (nativeCallLogEntry.getDate() > callLogEntry.getDate()) {
                                        // Delete call entry
                                        int updated = EnrichedCallLog.Calls.deleteCall(mContext,
                                                callLogEntry);
                                        callsChanged = callsChanged || updated > 0;

                                    } else { // Update call entry
                                        // Equal dates pair the entries; the native entry
                                        // overwrites the enriched one.
                                        int updated = EnrichedCallLog.Calls.updateCall(mContext,
                                                nativeCallLogEntry, callLogEntry);
                                        callsChanged = callsChanged || updated > 0;

                                        moveToNextNativeCallEntry = true;
                                    }

                                    // In both the delete and the update branch the enriched entry
                                    // has been handled, so its index moves on.
                                    moveToNextCallEntry = true;
                                }
                            } else {
                                // No native entries left, skip the remaining call entries
                                moveToNextCallEntry = true;
                            }
                        } else { // Add call entry
                            // Reached only when enriched entries are exhausted; the loop condition
                            // guarantees that a native entry remains.
                            Uri updated = EnrichedCallLog.Calls.addCall(mContext, nativeCallLogEntry);
                            callsChanged = callsChanged || updated != null;
                            moveToNextNativeCallEntry = true;
                        }

                        // After the last element, the has-flag turns false and the stale entry is
                        // kept but no longer read.
                        if (moveToNextNativeCallEntry) {
                            ++nativeEntryId;
                            hasNativeCalls = nativeEntryId < mNativeCalls.size();
                            if (hasNativeCalls) {
                                nativeCallLogEntry = mNativeCalls.get(nativeEntryId);
                            }
                        }

                        if (moveToNextCallEntry) {
                            ++calllogEntryId;
                            hasMoreCalls = calllogEntryId < mCalls.size();
                            if (hasMoreCalls) {

                                callLogEntry = mCalls
                                        .get(calllogEntryId);
                            }

                        }
                    } while (hasNativeCalls || hasMoreCalls);

                    // callsChanged only affects this log line; it does not change what is written.
                    if (callsChanged && logger.isActivated()) {
                        logger.debug("Calls database has changed.");
                    }

                } else {
                    if (logger.isActivated()) {
                        logger.debug("Not possible to jump to first position of Calls internal cursor.");
                    }

                    // With no enriched rows to compare against, every native entry is added, still
                    // inside the batch.
                    for (NativeCallLog.LogEntry nativeCallLogEntry : mNativeCalls) {
                        // Add call entry
                        EnrichedCallLog.Calls.addCall(mContext, nativeCallLogEntry);
                    }
                }

                EnrichedCallLog.Calls.applyBatch(mContext);
            } else {

                if (logger.isActivated()) {
                    logger.debug("Not possible to jump to first position of native internal cursor.");
                }

                // An empty native log leaves nothing to keep, so every enriched row is removed.
                EnrichedCallLog.Calls.clearLogs(mContext);
            }

        }

        /**
         * Reads both logs fully into lists, then merges them. Each cursor is closed in a finally
         * block even if parsing or merging throws. A null enriched cursor falls back to adding
         * native entries without batching. A null native cursor changes nothing.
         */
        final void performDatabaseSynchronization() {
            Cursor nativeCallLog = NativeCallLog.queryAll(mContext);
            if (nativeCallLog != null)
                try {
                    Cursor calllog = EnrichedCallLog.Calls.queryAll(mContext);
                    if (calllog != null)
                        try {
                            // Parsing the enriched entries needs mContext, passed through to
                            // parseCursor.
                            List<NativeCallLog.LogEntry> mNativeCalls = new ArrayList<>();
                            while (nativeCallLog.moveToNext()) {
                                mNativeCalls.add(NativeCallLog.parseCursor(nativeCallLog));
                            }
                            List<EnrichedCallLog.LogEntry> mCalls = new ArrayList<>();
                            while (calllog.moveToNext()) {
                                mCalls.add(EnrichedCallLog.Calls.parseCursor(mContext, calllog));
                            }
                            performCallsSynchronization(mNativeCalls, mCalls);

                        } finally {
                            calllog.close();
                        }
                    else {
                        if (logger.isActivated()) {
                            logger.debug("Calls internal cursor is invalid.");
                        }

                        // Without an enriched cursor nothing can be compared, so each native row
                        // is added directly, outside any batch.
                        while (nativeCallLog.moveToNext()) {
                            NativeCallLog.LogEntry nativeCallLogEntry = NativeCallLog
                                    .parseCursor(nativeCallLog);

                            EnrichedCallLog.Calls.addCall(mContext, nativeCallLogEntry);
                        }
                    }

                } finally {
                    nativeCallLog.close();
                }
            else {

                // A missing native cursor leaves the enriched log untouched, unlike an empty one,
                // which clears it.
                if (logger.isActivated()) {
                    logger.debug("Native internal cursor is invalid.");
                }
            }
        }

        /**
         * Runs on the main thread. It moves the synchronization to cleanupExecutor, so database
         * work stays off the main thread, and it coalesces requests that arrive during a run.
         */
        @Override
        public void handleMessage(Message msg) {
            if (cleanupExecutor != null) {

                // Once the executor has been shut down, execute would reject new work, so the
                // message is dropped.
                if (cleanupExecutor.isShutdown()) {
                    return;
                }

                // Both read and write access to the call log are required; without them the check
                // is skipped until a later message arrives.
                if (!AppUtils.hasPermissions(mContext, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.WRITE_CALL_LOG)) {
                    logger.error("User hasn't granted Phone permission to the APP. Aborting check");
                    return;
                }

                switch (msg.what) {
                    case CHECK_MESSAGE:
                        if (logger.isActivated()) {
                            logger.debug("Minimum check period elapsed, notify the listeners that a change occurred in the Calls database");
                        }
                        boolean syncNeeded = false;
                        // If a run is active, only the flag is set and the running loop picks the
                        // request up. Otherwise a new runnable is submitted.
                        synchronized (check) {
                            if (isCleanupRunning)
                                isCleanupNeeded = true;
                            else
                                syncNeeded = true;
                        }
                        if (syncNeeded)
                            cleanupExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    /* It is possible that multiple calls to this Runnable
                                     * may be in the queue but we only want once at a time.
                                     * at the same time, we don't want to lose call to this
                                     * Runnable.*/
                                    isCleanupRunning = true;

                                    // Each pass clears the request flag before synchronizing, so a
                                    // request arriving mid-run sets it again and forces one more
                                    // pass.
                                    do {
                                        isCleanupNeeded = false;
                                        performDatabaseSynchronization();
                                        // The exit decision is made under the lock, so a request
                                        // posted between the test and the exit is either seen here
                                        // or finds isCleanupRunning false and submits a new run.
                                        synchronized (check) {
                                            if (!isCleanupNeeded) {
                                                isCleanupRunning = false;
                                                return;
                                            }
                                        }
                                    } while (true);
                                }
                            });
                        break;
                }
            }
        }
    }

    final Handler mHandler;

    /**
     * Fires on any change under the native call-log URI, including descendants, as registered in
     * register().
     */
    private ContentObserver mNativeCallLogObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Checks are postponed during a call; the call-state listener schedules one when the
            // call ends. A check already pending absorbs the change.
            if (!isInCall && !mHandler.hasMessages(CHECK_MESSAGE)) {
                mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, MINIMUM_CHECK_PERIOD);
                if (logger.isActivated()) {
                    logger.debug("New Calls checking scheduled in " + MINIMUM_CHECK_PERIOD + " ms");
                }
            }

        }
    };


    /**
     * The executor and TelephonyManager are created here and reused by every register/unregister
     * cycle.
     */
    public CallLogMonitor(Context context) {
        mContext = context;
        mHandler = new CheckHandler();
        cleanupExecutor = Executors.newSingleThreadExecutor();
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * Idempotent: returns at once when already registered. The permissions receiver is
     * re-registered on every call that gets past that test, even when permissions are missing.
     */
    public void register() {
        if (mIsRegistered) {
            return;
        }

        // Without call-log permissions neither the observer nor the call-state listener is
        // attached and mIsRegistered stays false.
        if (AppUtils.hasPermissions(mContext, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG)) {
            mContext.getContentResolver().registerContentObserver(NativeCallLog.CONTENT_URI, true,
                    mNativeCallLogObserver);

            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

            mIsRegistered = true;
        }

        // Unregistering first keeps a single registration of the receiver when register() runs
        // repeatedly without being registered.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(permissionsReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(permissionsReceiver,
                new IntentFilter(CallLogMonitor.PERMISSION_PHONE_GRANTED));
    }

    /**
     * Posts an immediate check, which ignores isInCall and any pending delayed check.
     */
    public void sync() {
        register();
        mHandler.sendEmptyMessage(CHECK_MESSAGE);
    }

    /**
     * The receiver is removed even when the observer and listener were never attached.
     */
    public void unregister() {

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(permissionsReceiver);

        if (!mIsRegistered) {
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(mNativeCallLogObserver);

        tm.listen(listener, PhoneStateListener.LISTEN_NONE);

        mIsRegistered = false;
    }

    /**
     * True while the phone is ringing or off-hook; it gates content-change checks and detects when
     * a call ends.
     */
    boolean isInCall = false;

    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            boolean previousState = isInCall;

            isInCall = state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK;

            // Only the in-call to idle transition schedules a check. For example, RINGING to
            // OFFHOOK keeps isInCall true and schedules nothing, while OFFHOOK to IDLE schedules
            // one after MINIMUM_CHECK_PERIOD.
            if (previousState && !isInCall && !mHandler.hasMessages(CHECK_MESSAGE)) {
                mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, MINIMUM_CHECK_PERIOD);
                if (logger.isActivated()) {
                    logger.debug("Call state changed, checking scheduled in " + MINIMUM_CHECK_PERIOD + " ms");
                }
            }
        }
    };

    /**
     * Reacts only to PERMISSION_PHONE_GRANTED; it posts a check but does not itself call
     * register().
     */
    private BroadcastReceiver permissionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CallLogMonitor.PERMISSION_PHONE_GRANTED.equalsIgnoreCase(action)) {
                if (logger.isActivated())
                    logger.debug("Phone permission granted, going to check calls");
                // Sent without delay; handleMessage still re-checks the permissions before
                // synchronizing.
                mHandler.sendEmptyMessage(CHECK_MESSAGE);
            }
        }
    };
}
