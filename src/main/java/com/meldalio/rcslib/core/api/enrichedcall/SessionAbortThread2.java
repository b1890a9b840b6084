/*
 * Aborts one sketch session with a fixed reason on its own thread, so a caller holding the
 * controller's lock does not wait for the abort. A null session makes the thread end without doing
 * anything.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.SharedSketchSession;

final class SessionAbortThread2 extends Thread {
    final SketchSessionController owner;
    final SharedSketchSession session;
    final int abortReason;

    SessionAbortThread2(SketchSessionController owner, SharedSketchSession session, int abortReason) {
        this.owner = owner;
        this.session = session;
        this.abortReason = abortReason;
    }

    @Override
    public final void run() {
        if (this.session != null) {
            this.session.abortSession(this.abortReason);
        }
    }
}
