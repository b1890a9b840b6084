package com.meldalio.joyn.launcher;

import android.content.Context;
import android.database.ContentObserver;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.ec.NativeCallLog;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.ipcall.IPCallData;
import com.meldalio.joyn.widget.CallsWidget;
import com.meldalio.joyn.widget.VideoCallsWidget;

/**
 * Watches IP call data and updates both the video call badge and the combined calls badge.
 */
public final class VideoCallsObserver extends ContentObserver {

    private final Context context;

    private VideoCallsObserver(final Context context) {
        super(null);
        this.context = context;
    }

    /**
     * Every call registers a new observer, so calling twice means each change is handled twice.
     */
    public static void register(@NonNull Context context) {
        context.getContentResolver().registerContentObserver(IPCallData.getContentUri(context), true,
                new VideoCallsObserver(context));
    }

    @Override
    public final void onChange(boolean selfChange) {
        int ipCallMissedCalls = 0;
        if (IPCall.getInstance() != null) {
            ipCallMissedCalls = IPCall.getInstance().getNewMissedVideoCallsCount(context);
        }
        // The video badge counts IP video calls only; the calls badge below adds native missed
        // calls, e.g. 1 video and 2 native give 1 and 3.
        BadgeUpdater.updateVideoCallBadge(context, ipCallMissedCalls);
        VideoCallsWidget.updateCount(context, ipCallMissedCalls);
        int nativeMissedCalls = NativeCallLog.getNewMissedCallsCount(context);
        int missedCalls = nativeMissedCalls + ipCallMissedCalls;
        BadgeUpdater.updateCallBadge(context, missedCalls);
        CallsWidget.updateCount(context, missedCalls);
    }
}
