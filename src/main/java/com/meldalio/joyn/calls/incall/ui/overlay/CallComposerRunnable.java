/*
 * Shows pre-call details on the overlay, checking cardEnabled when it runs rather than when it is
 * built: the card if set, otherwise the pre-call options for the stored call id.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;

final class CallComposerRunnable implements Runnable {

    final EnrichedCallLog.CallComposer.Info callInfo;
    final String callId;
    final InCallOverlay overlay;

    CallComposerRunnable(InCallOverlay overlay, EnrichedCallLog.CallComposer.Info info, String callId) {
        this.overlay = overlay;
        this.callInfo = info;
        this.callId = callId;
    }

    @Override
    public final void run() {
        if (overlay.cardEnabled) {
            overlay.showPreCallCard(this.callInfo);
        } else {
            overlay.showPreCallOptions(this.callInfo, this.callId);
        }
    }

}
