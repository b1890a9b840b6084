/*
 * Calls abortSession with the stored reason on a separate thread, so MapSessionManager can request
 * an abort without waiting for it. A null session makes the thread do nothing.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ec.callshare.map.SharedMapSession;

final class SessionAbortThread extends Thread {
    final MapSessionManager owner;
    final SharedMapSession session;
    final int reason;

    SessionAbortThread(final MapSessionManager owner, final SharedMapSession session, final int reason) {
        this.owner = owner;
        this.session = session;
        this.reason = reason;
    }

    public final void run() {
        if (session != null) {
            session.abortSession(reason);
        }
    }
}
