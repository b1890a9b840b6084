package com.meldalio.joyn.launcher;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.CallLog;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.ec.NativeCallLog;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.widget.CallsWidget;
import timber.log.Timber;

import java.lang.ref.WeakReference;

/**
 * Keeps the call badge and calls widget in step with the system call log. One shared instance,
 * observing only while READ_CALL_LOG is granted.
 */
public final class MissedCallsObserver extends ContentObserver {

    private static MissedCallsObserver sInstance;

    private final WeakReference<Context> contextRef;
    private boolean registered;

    private MissedCallsObserver(final Context context) {
        super(null);
        contextRef = new WeakReference<>(context);
        registered = false;
    }

    /**
     * Can be called repeatedly. With the permission it registers once; without it, an earlier
     * registration is removed, so a revoked permission stops the updates.
     */
    public static synchronized void register(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new MissedCallsObserver(context);
        }
        final boolean hasPermission = AppUtils.hasPermissions(context, Manifest.permission.READ_CALL_LOG);
        Timber.d("MissedCallsObserver hasPermission=%s, isRegistered=%s", hasPermission, sInstance.registered);
        if (hasPermission) {
            if (!sInstance.registered) {
                context.getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, sInstance);
                sInstance.registered = true;
                // Refresh the counts now, so the badge matches the log at registration and not
                // only after the next change.
                sInstance.onChange(true);
            }
        } else {
            if (sInstance.registered) {
                context.getContentResolver().unregisterContentObserver(sInstance);
                sInstance.registered = false;
            }
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The context is held weakly; once it is collected, changes are ignored.
        final Context context = contextRef.get();
        if (context != null) {
            int ipCallMissedCalls = 0;
            if (IPCall.getInstance() != null) {
                ipCallMissedCalls = IPCall.getInstance().getNewMissedVideoCallsCount(context);
            }
            int nativeMissedCalls = NativeCallLog.getNewMissedCallsCount(context);
            // New missed IP video calls plus native missed calls, e.g. 2 + 3 gives a badge of 5.
            int missedCalls = ipCallMissedCalls + nativeMissedCalls;
            BadgeUpdater.updateCallBadge(context, missedCalls);
            CallsWidget.updateCount(context, missedCalls);
        }
    }
}
