/*
 * Turns the answer, reject, hang-up and merge broadcasts into calls on the owning CallService. It
 * takes the call id from the intent extra and, when that extra is missing, uses the registry's
 * active call.
 */
package com.meldalio.rcslib.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import timber.log.Timber;

final class ActionReceiver extends BroadcastReceiver {

    @NonNull
    final CallService service;

    ActionReceiver(@NonNull CallService callService) {
        service = callService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String callId = intent.getStringExtra(CallIntents.EXTRA_CALL_ID);
        Timber.d("Receive call notification. Action: " + action + " CallId: " + callId);
        // With no id in the intent and no active call, callId stays null. The service lookup then
        // finds no call, so nothing happens.
        if (callId == null && service.callRegistry.getActiveCall() != null) {
            callId = service.callRegistry.getActiveCall().getId();
            Timber.d("Active CallId: %s", callId);
        }

        // Any other action is ignored.
        if (CallIntents.ACTION_ANSWER_CALL.equals(action)) {
            service.answerCall(callId);
        } else if (CallIntents.ACTION_REJECT_CALL.equals(action)) {
            service.rejectCall(callId);
        } else if (CallIntents.ACTION_HANGUP_CALL.equals(action)) {
            service.hangupCall(callId);
        } else if (CallIntents.ACTION_MERGE_CALL.equals(action)) {
            service.mergeConference(callId);
        }
    }

}
