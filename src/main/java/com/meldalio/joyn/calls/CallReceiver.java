package com.meldalio.joyn.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import timber.log.Timber;

/**
 * Receives outgoing and incoming call broadcasts and forwards them
 * to the call state controller.
 */
public class CallReceiver extends BroadcastReceiver {

    // last received call state, used to filter out duplicate notifications on API 21 and later
    private static String lastState;


    /**
     * Below API 21 nothing counts as a duplicate. From 21 on, a state equal to the previous one is
     * a duplicate. The state is always stored as the new last state. It is static so it outlives
     * each receiver instance.
     */
    private static boolean isDuplicateState(String currentState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        boolean isDuplicate = TextUtils.equals(currentState, lastState);
        lastState = currentState;
        return isDuplicate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // As default dialer, CallService feeds the same call state controller, so these broadcasts
        // are dropped to avoid handling each call twice.
        if (IntentLauncher.isDefaultDialer(RcsApplication.getInstance())) {
            Timber.i("Ignore call intent (as configured default dialer app): %s", intent);
        } else {
            CallStateController callStateController = RcsApplication.getRcsComponent().getGsmCallApi();
            String action = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Timber.i("Call state: %1$s", state);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // The duplicate check runs only for the three known states, so other values
                    // never overwrite the last state.
                    if (isDuplicateState(state)) {
                        return;
                    }
                    String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Timber.i("Phone number: %1$s", incomingNumber);
                    callStateController.handleIncomingCall(incomingNumber);
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    if (isDuplicateState(state)) {
                        return;
                    }
                    callStateController.onCallConnected();
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    if (isDuplicateState(state)) {
                        return;
                    }
                    callStateController.resetState();
                }
            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                Timber.d("New outgoing call");
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // Strips the "*31#" prefix so the controller sees the plain number, e.g.
                // "*31#0123" becomes "0123".
                if (phoneNumber != null && phoneNumber.startsWith("*31#")) {
                    phoneNumber = phoneNumber.replace("*31#", "");
                }
                Timber.i("Phone number: %1$s", phoneNumber);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // A missing AudioManager counts as no Bluetooth A2DP audio.
                final boolean isBtA2DEnabled = audioManager != null && audioManager.isBluetoothA2dpOn();
                if (!isBtA2DEnabled && JoynPreferences.isInterceptNativeCallDialerEnabled(context)) {
                    // try to intercept the native call, if and only if the call is not being carried
                    // on Bluetooth audio at the same time
                    if (callStateController.clearStalePendingNumber(phoneNumber)) {
                        // Null result data cancels the native outgoing call; a true result means
                        // the pre-call screen was started in its place.
                        setResultData(null);
                    } else {
                        // The native call goes ahead and is tracked as a normal outgoing call.
                        callStateController.handleOutgoingCall(phoneNumber);
                    }
                } else {
                    callStateController.handleOutgoingCall(phoneNumber);
                }
            }
        }
    }
}
