/*
 * Forwards telecom events for one call to its PhoneCall: every other event makes the wrapper
 * re-read the call's state through updateState, ignoring the arguments the event carried, and
 * destruction instead unregisters the wrapper's own callback.
 */
package com.meldalio.rcslib.calls;

import android.telecom.Call;
import android.telecom.InCallService;

import java.util.List;

final class PhoneCallCallback extends Call.Callback {

    /**
     * Back reference set once at construction; PhoneCall creates and owns this callback.
     */
    final PhoneCall phoneCall;

    PhoneCallCallback(PhoneCall phoneCall) {
        this.phoneCall = phoneCall;
    }

    @Override
    public void onStateChanged(Call call, int state) {
        phoneCall.updateState();
    }

    @Override
    public void onParentChanged(Call call, Call parent) {
        phoneCall.updateState();
    }

    @Override
    public void onChildrenChanged(Call call, List<Call> children) {
        phoneCall.updateState();
    }

    @Override
    public void onDetailsChanged(Call call, Call.Details details) {
        phoneCall.updateState();
    }

    @Override
    public void onCannedTextResponsesLoaded(Call call, List<String> cannedTextResponses) {
        phoneCall.updateState();
    }

    @Override
    public void onPostDialWait(Call call, String remainingPostDialSequence) {
        phoneCall.updateState();
    }

    @Override
    public void onVideoCallChanged(Call call, InCallService.VideoCall videoCall) {
        phoneCall.updateState();
    }

    /**
     * Uses the wrapper's fields rather than the call argument, so it removes the same object
     * registered in the PhoneCall constructor.
     */
    @Override
    public void onCallDestroyed(Call call) {
        phoneCall.call.unregisterCallback(phoneCall.callback);
    }

    @Override
    public void onConferenceableCallsChanged(Call call, List<Call> conferenceableCalls) {
        phoneCall.updateState();
    }
}
