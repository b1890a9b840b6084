package com.meldalio.rcslib.core.api.calls.gsm;

import com.meldalio.rcslib.core.api.ec.call.CallListenerAdapter;
import com.meldalio.rcslib.core.api.ec.call.CallSession;

/**
 * Call listener for one share request. On a delivery status or on data received or transferred it
 * refreshes that request's setup info, passing the inverse of the manager's composerShown at that
 * moment.
 */
final class CallShareToggleCallback extends CallListenerAdapter {

    final CallShareManager manager;

    final CallSession shareRequest;


    CallShareToggleCallback(CallShareManager manager, CallSession session) {
        this.manager = manager;
        this.shareRequest = session;
    }


    @Override
    public final void onCallDeliveryStatus(String status) {

        manager.displayCallSetupInfo(shareRequest, !manager.composerShown);

    }

    @Override
    public final void onCallDataReceived() {
        manager.displayCallSetupInfo(shareRequest, !manager.composerShown);
    }

    @Override
    public final void onCallDataTransferred() {
        manager.displayCallSetupInfo(shareRequest, !manager.composerShown);
    }


}
