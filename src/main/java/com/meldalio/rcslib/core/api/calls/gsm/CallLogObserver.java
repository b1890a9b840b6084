/*
 * Watches the native call log for PostCallManager. Once the manager is running with a contact, it
 * passes the newest call to that contact on to the capability check. A change that arrives earlier
 * is only flagged, and resume() handles it later.
 */
package com.meldalio.rcslib.core.api.calls.gsm;

import android.database.ContentObserver;
import android.os.Handler;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.ec.NativeCallLog;

import timber.log.Timber;

final class CallLogObserver extends ContentObserver {

    final PostCallManager postCallManager;


    CallLogObserver(PostCallManager manager, Handler handler) {
        super(handler);
        postCallManager = manager;
    }


    @Override
    public final void onChange(boolean selfChange) {

        if (!postCallManager.running || postCallManager.contact == null) {
            // Remembered so the change is handled once the manager resumes
            postCallManager.changedBeforeResume = true;
            return;
        }

        NativeCallLog.LogEntry e = NativeCallLog.getLastCallFrom(postCallManager.context, postCallManager.contact.toString());
        Timber.d("Call log database changed: [%1$s]", e);

        // Only outgoing calls count, and incoming entries are ignored. The unanswered flag decides
        // in checkContactCapabilities whether the manager stops.
        if (e != null && e.isOutgoingType()) {
            postCallManager.lastCallEntry = EnrichedCallLog.Calls.getLastCallWith(postCallManager.context, postCallManager.contact.toString());
            postCallManager.unanswered = e.isUnanswered();
            postCallManager.checkContactCapabilities();
        }


    }


}
