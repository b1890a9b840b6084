package com.meldalio.joyn.calls;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.meldalio.joyn.calls.incall.CallActiveEvent;
import com.meldalio.joyn.calls.incall.CallEndedEvent;
import com.meldalio.joyn.calls.incall.CallOnHoldEvent;
import com.meldalio.joyn.calls.incall.IncomingCallEvent;
import com.meldalio.joyn.calls.incall.OutgoingCallEvent;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;

/**
 * Forwards call state changes of the call manager (see {@link CallStateController})
 * to the event bus.
 */
final class CallEventBridge implements CallStateController.CallEventListener {

    final CallComponents owner;
    final Context context;

    CallEventBridge(final CallComponents owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onIncomingCall(@NonNull PhoneNumber phoneNumber) {
        // Each callback posts its matching bus event carrying the raw number string.
        EventBus.getDefault().post(new IncomingCallEvent(phoneNumber.getNumber()));
    }

    @Override
    public final void onCallConnected(@NonNull PhoneNumber phoneNumber) {
        EventBus.getDefault().post(new CallActiveEvent(phoneNumber.getNumber()));
    }

    @Override
    public final void onCallEnded(@NonNull PhoneNumber phoneNumber) {
        EventBus.getDefault().post(new CallEndedEvent(phoneNumber.getNumber()));
    }

    @Override
    public final void onOutgoingCall(@NonNull PhoneNumber phoneNumber) {
        EventBus.getDefault().post(new OutgoingCallEvent(phoneNumber.getNumber()));
    }

    @Override
    public final void onCallOnHold(@NonNull PhoneNumber phoneNumber) {
        // Hold also sends a local "PHONE_STATE_ON_HOLD" broadcast, before the bus event, for
        // receivers using LocalBroadcastManager.
        Intent intent = new Intent("PHONE_STATE_ON_HOLD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        EventBus.getDefault().post(new CallOnHoldEvent(phoneNumber.getNumber()));
    }

    @Override
    public final void onCallUnhold(@NonNull PhoneNumber phoneNumber) {
        // Unhold posts the same CallActiveEvent as connect, so subscribers see the call as active
        // again.
        EventBus.getDefault().post(new CallActiveEvent(phoneNumber.getNumber()));
    }
}
