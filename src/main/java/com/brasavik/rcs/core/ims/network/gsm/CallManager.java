package com.brasavik.rcs.core.ims.network.gsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Circuit-switched call manager: follows the state of the call of the device (ringing,
 * connected, on hold, ended) and its remote party, from the phone state broadcasts of the
 * system and the call broadcasts of the application
 */
public class CallManager {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RINGING = 1;
    private static final int STATE_CONNECTED = 2;

    private final Logger logger = Logger.getLogger(CallManager.class.getSimpleName());

    private volatile int callState = STATE_IDLE;

    private volatile boolean onHold = false;

    /**
     * Remote party of the current call (number), or null
     */
    private volatile String remoteParty = null;

    private boolean monitoring = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    /**
     * Starts following the calls
     */
    public synchronized void startCallMonitoring() {
        Context context = AndroidFactory.getApplicationContext();
        if (monitoring || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(CallIntent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(CallIntent.ACTION_CALL_ONHOLD);
        filter.addAction(CallIntent.ACTION_CALL_UNHOLD);
        context.registerReceiver(receiver, filter);
        monitoring = true;
    }

    /**
     * Stops following the calls
     */
    public synchronized void stopCallMonitoring() {
        Context context = AndroidFactory.getApplicationContext();
        if (!monitoring || context == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        monitoring = false;
        callState = STATE_IDLE;
        remoteParty = null;
        onHold = false;
    }

    private synchronized void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (CallIntent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            remoteParty = intent.getStringExtra(CallIntent.EXTRA_PHONE_NUMBER);
            addNewCall(EnrichedCallLog.Calls.DIRECTION_OUTGOING);
        } else if (CallIntent.ACTION_CALL_ONHOLD.equals(action)) {
            onHold = true;
        } else if (CallIntent.ACTION_CALL_UNHOLD.equals(action)) {
            onHold = false;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                if (callState == STATE_IDLE) {
                    callState = STATE_RINGING;
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (number != null) {
                        remoteParty = number;
                    }
                    addNewCall(EnrichedCallLog.Calls.DIRECTION_INCOMING);
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                callState = STATE_CONNECTED;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                callState = STATE_IDLE;
                remoteParty = null;
                onHold = false;
            }
        }
        logger.debug("Call state " + callState + " with " + remoteParty + (onHold ? " (on hold)" : ""));
    }

    /**
     * Adds the new call to the enriched call log, and tells the enriched calling service, which links the call's
     * pre-call data to it and takes it as the call of its in-call and post-call sessions
     */
    private void addNewCall(int direction) {
        Core core = Core.getInstance();
        if (core != null && remoteParty != null) {
            core.getEnrichedCallingService().addNewCall(remoteParty,
                    EnrichedCallLog.Calls.addNewCall(AndroidFactory.getApplicationContext(), remoteParty, direction));
        }
    }

    /**
     * Returns the number of the remote party of the current call
     *
     * @return Number or null
     */
    public String getRemoteParty() {
        return remoteParty;
    }

    /**
     * Is a call connected (and not on hold)
     *
     * @return Boolean
     */
    public boolean isCallConnected() {
        return callState == STATE_CONNECTED && !onHold;
    }

    /**
     * Is a call connected with a contact
     *
     * @param contact Number of the contact
     * @return Boolean
     */
    public boolean isCallConnectedWith(String contact) {
        String remote = remoteParty;
        return isCallConnected() && remote != null && contact != null
                && PhoneUtils.phoneNumbersSimilar(remote, contact);
    }

    /**
     * Is an incoming call ringing
     *
     * @return Boolean
     */
    public boolean isCallRinging() {
        return callState == STATE_RINGING;
    }
}
