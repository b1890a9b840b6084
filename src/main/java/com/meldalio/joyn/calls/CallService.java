package com.meldalio.joyn.calls;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.calls.AudioStateTracker;
import com.meldalio.rcslib.calls.CallNotifier;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

/**
 * Android M: Manages incoming and outgoing calls
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.M)
public class CallService extends com.meldalio.rcslib.calls.CallService {

    AudioStateTracker audioStateTracker;
    CallNotifier callNotifier;
    CallStateController gsmCallManager;

    @Override
    public final AudioStateTracker getAudioStateTracker() {
        return audioStateTracker;
    }

    @Override
    protected final void showCallScreen(@NonNull PhoneCall phoneCall) {
        Intent intent;
        // Calls that are neither ringing, disconnecting nor held get the answered-call screen; all
        // others get the pre-call screen.
        if (!phoneCall.isRingingOrDisconnecting() && !phoneCall.isOnHold()) {
            intent = CallCommanderDefaultDialerActivity.createAnsweredCallIntent(this, phoneCall.getId(), phoneCall.getPhoneNumber());
        } else {
            intent = CallCommanderDefaultDialerActivity.createPrecallIntent(this, phoneCall.getId(), phoneCall.getPhoneNumber());
        }
        startActivity(intent);
    }

    @Override
    protected final void onCallAnswered(String id, @NonNull PhoneCall phoneCall) {
        startActivity(CallCommanderDefaultDialerActivity.createAnsweredCallIntent(getBaseContext(), id, phoneCall.getPhoneNumber()));
    }

    @Override
    public final CallNotifier getNotifier() {
        return callNotifier;
    }

    @Override
    public final boolean isAudioRouteAvailable(@NonNull PhoneCall phoneCall) {
        // Short-circuit: clearStalePendingNumber runs only when interception is enabled, and it
        // changes controller state, so this check is not side-effect free. A true result from it
        // makes the route unavailable.
        return !JoynPreferences.isInterceptNativeCallDialerEnabled(getApplicationContext())
                || !gsmCallManager.clearStalePendingNumber(phoneCall.getPhoneNumber());
    }

    @Override
    public final void onActiveCall() {
        gsmCallManager.onCallConnected();
    }

    @Override
    public final void onCallWaiting(@NonNull PhoneCall phoneCall) {
        // The waiting-call screen is opened without a phone number.
        Intent callIntent = CallCommanderDefaultDialerActivity.createAnsweredCallIntent(this, phoneCall.getId(), null);
        startActivity(callIntent);
    }

    @Override
    public final void onNoCalls() {
        gsmCallManager.resetState();
    }

    @Override
    public final void onCallConnecting(@NonNull PhoneCall phoneCall) {
        // The controller learns of the outgoing call before the pre-call screen is started.
        gsmCallManager.handleOutgoingCall(phoneCall.getPhoneNumber());
        Intent callIntent = CallCommanderDefaultDialerActivity.createPrecallIntent(this, phoneCall.getId(), phoneCall.getPhoneNumber());
        startActivity(callIntent);
    }

    @Override
    public final void onIncomingCall(@NonNull PhoneCall phoneCall) {
        gsmCallManager.handleIncomingCall(phoneCall.getPhoneNumber());
    }

    @Override
    public final void onCallStateChanged(@NonNull PhoneCall phoneCall) {
        // An idle controller is marked connected once the call is active. A busy controller gets
        // the hold and dialing state. An idle controller with an inactive call is left alone.
        if(gsmCallManager.isIdle() && phoneCall.isActive()) {
            gsmCallManager.onCallConnected();
        } else if (!gsmCallManager.isIdle()) {
            gsmCallManager.onCallHoldChanged(phoneCall.getPhoneNumber(), phoneCall.isOnHold());
        }
    }

    @Override
    public final void onLastCallRemaining(@Nullable PhoneCall phoneCall) {
        // A missing or disconnected remaining call resets the controller. Otherwise a held call
        // reopens the pre-call screen and any other call reopens the answered screen.
        if (phoneCall != null && !phoneCall.isDisconnected()) {
            gsmCallManager.onCallHoldChanged(phoneCall.getPhoneNumber(), phoneCall.isOnHold());
            Intent intent;
            if (phoneCall.isOnHold()) {
                intent = CallCommanderDefaultDialerActivity.createPrecallIntent(this, phoneCall.getId(), phoneCall.getPhoneNumber());
            } else {
                intent = CallCommanderDefaultDialerActivity.createAnsweredCallIntent(this, phoneCall.getId(), phoneCall.getPhoneNumber());
            }
            startActivity(intent);
        } else {
            gsmCallManager.resetState();
        }
    }

    /**
     * Registers this service with the application component
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered only after super.onCreate, so the base service is set up first.
        RcsApplication.getRcsComponent().inject(this);
    }
}
