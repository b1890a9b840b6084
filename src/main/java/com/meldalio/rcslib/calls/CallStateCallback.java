/*
 * Relays telecom call callbacks to the CallService, but only for calls found in its registry. A
 * state change first runs the service hook, then notifies a snapshot of the listeners, and then
 * refreshes the notifications. A details change reaches only the listeners.
 */
package com.meldalio.rcslib.calls;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

final class CallStateCallback extends android.telecom.Call.Callback {

     @NonNull
     final CallService service;

     CallStateCallback(@NonNull CallService service) {
         this.service = service;
     }

     @Override
     public final void onConferenceableCallsChanged(android.telecom.Call call, List<android.telecom.Call> conferenceableCalls) {
         // A change in conferenceable calls is handled as a state change, using the call's current
         // state. This makes listeners and notifications refresh.
         this.onStateChanged(call, call.getState());
     }

     @Override
     public final void onDetailsChanged(android.telecom.Call call, android.telecom.Call.Details details) {
         PhoneCall phoneCall = service.callRegistry.getCall(PhoneCall.createId(call));
         Timber.i("On details changed [%1$s]", phoneCall);

         if (phoneCall != null) {
             ArrayList<CallService.CallListener> listners;
             // Copying under the list's own lock lets listeners add or remove themselves during
             // the loop without breaking the iteration.
             synchronized (service.listeners) { listners = new ArrayList<>(service.listeners); }
             for (CallService.CallListener l : listners) {
                 l.onCallDetailsChanged(phoneCall);
             }
         }
     }

    @Override
    public final void onStateChanged(android.telecom.Call call, int state) {
        PhoneCall phoneCall = service.callRegistry.getCall(PhoneCall.createId(call));
        Timber.i("On state changed [%1$s]", phoneCall);

        if (phoneCall != null) {
            // onCallAdded sets disconnectPending when it drops a dialing call that has no audio
            // route. The next ringing-or-disconnecting state is swallowed once and the flag is
            // cleared. No hook, listener or notification update runs for that state.
            if (phoneCall.isRingingOrDisconnecting() && service.disconnectPending) {
                // Discard the state change of the call disconnected on being added
                service.disconnectPending = false;
                return;
            }

            service.onCallStateChanged(phoneCall);

            ArrayList<CallService.CallListener> listners;
            synchronized (service.listeners) {
                listners = new ArrayList<>(service.listeners);
            }
            for (CallService.CallListener l : listners) {
                l.onCallStateChanged(phoneCall);
            }
            // Runs after the listeners have seen the new state.
            service.updateNotifications();
        }
    }
 }
