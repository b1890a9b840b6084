package com.meldalio.rcslib.calls;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Abstract in-call service based on the Android telecom framework. It keeps track of the calls,
 * shows the call notifications and forwards call events to the registered listeners.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class CallService extends InCallService {

    CallRegistry callRegistry = new CallRegistry();
    final List<CallListener> listeners = Collections.synchronizedList(new ArrayList<>());
    boolean disconnectPending = false;

    private boolean muted = false;
    private Call.Callback callCallback = new CallStateCallback(this);
    private BroadcastReceiver actionReceiver = new ActionReceiver(this);
    private BroadcastReceiver localActionReceiver = new LocalActionReceiver(this);

    /**
     * Supposed to update / send / show notifications
     */
    final void updateNotifications() {
        if (getNotifier() != null) {
            PhoneCall incomingCall = callRegistry.getIncomingCall();

            if (incomingCall != null) {
                if (getNotifier().isIncomingChannelEnabled()) {
                    getNotifier().showIncomingNotification(incomingCall, false);
                    return;
                } else {
                    onBringToForeground(false);
                    return;
                }
            }

            PhoneCall connectingCall = callRegistry.getConnectingCall();
            if (connectingCall != null) {
                if (getNotifier().isOngoingChannelEnabled()) {
                    getNotifier().showDialingNotification(connectingCall);
                    return;
                } else {
                    onBringToForeground(false);
                    return;
                }
            }

            PhoneCall primaryCall = callRegistry.getPrimaryCall();
            if (primaryCall != null) {
                if (getNotifier().isOngoingChannelEnabled()) {
                    getNotifier().showOngoingNotification(primaryCall);
                    return;
                } else {
                    onBringToForeground(false);
                    return;
                }
            }

            Timber.w("No phone call found while updating notifications: clear existing");
            getNotifier().clearNotifications();
        }
    }

    /**
     * Gets the audio state.
     *
     * @return the audio state
     */
    protected abstract AudioStateTracker getAudioStateTracker();

    /**
     * Play dtmf tone.
     *
     * @param dtmf the dtmf signal
     */
    public final void playDtmfTone(char dtmf) {
        PhoneCall activeCall = callRegistry.getActiveCall();
        if (activeCall != null) {
            activeCall.getCall().playDtmfTone(dtmf);
        }
    }

    /**
     * Adds the call listener.
     *
     * @param listener the listener
     */
    public final void addListener(CallListener listener) {
        listeners.add(listener);
    }

    /**
     * Override in order to show an ongoing call indicator or a call screen.
     * Called when the service is brought to foreground and a primary call exists.
     *
     * @param call The call
     */
    protected abstract void showCallScreen(@NonNull PhoneCall call);

    /**
     * Answers the call with the given call ID.
     *
     * @param callId the call id
     */
    public final void answerCall(String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);

        Timber.i("Answer call [callId: %1$s; %2$s]", callId, phoneCall);
        if (phoneCall != null) {
            phoneCall.getCall().answer(VideoProfile.STATE_AUDIO_ONLY);
            onCallAnswered(callId, phoneCall);
            getNotifier().clearNotifications();
        }
    }

    /**
     * On call answered. A call was answered.
     *
     * @param callId the call id
     * @param call   the call
     */
    protected abstract void onCallAnswered(String callId, @NonNull PhoneCall call);

    /**
     * Gets the notifier.
     *
     * @return the notifier
     */
    protected abstract CallNotifier getNotifier();

    /**
     * Removes the call listener.
     *
     * @param listener the listener
     */
    public final void removeListener(CallListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rejects the call with the given call ID.
     *
     * @param callId the call id
     */
    public final void rejectCall(String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);

        Timber.i("Reject call [callId: %1$s; %2$s]", callId, phoneCall);
        if (phoneCall != null) {
            phoneCall.reject();
            getNotifier().clearNotifications();
        }

    }

    /**
     * Decides whether a connecting call may proceed when Bluetooth A2DP is off.
     *
     * @param call the call
     * @return True if the call may proceed else false
     */
    protected abstract boolean isAudioRouteAvailable(@NonNull PhoneCall call);

    /**
     * Called when an added call is already active.
     */
    protected abstract void onActiveCall();

    /**
     * Called when an added call is a conference call.
     *
     * @param call the call
     */
    protected abstract void onCallWaiting(@NonNull PhoneCall call);

    /**
     * Is called when there are no more calls.
     */
    protected abstract void onNoCalls();

    /**
     * Supposed to indicate that the app is calling (for audio routing, display, ...)
     *
     * @param call the call
     */
    protected abstract void onCallConnecting(@NonNull PhoneCall call);

    /**
     * Hangup call.
     *
     * @param callId the call id
     */
    public final void hangupCall(@Nullable String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);

        Timber.i("Hangup call [callId: %1$s; %2$s]", callId, phoneCall);
        if (phoneCall != null) {
            phoneCall.getCall().disconnect();
            getNotifier().clearNotifications();
        }
    }

    /**
     * Merge conference.
     *
     * @param callId the call id
     */
    public final void mergeConference(String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);
        if (phoneCall != null) {
            Call call = phoneCall.getCall();
            List<Call> conferenceableCalls = call.getConferenceableCalls();
            if (!conferenceableCalls.isEmpty()) {
                call.conference(conferenceableCalls.get(0));
            } else if (call.getDetails().can(Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
                call.mergeConference();
            }
        }
    }

    /**
     * Gives access to the current active call.
     *
     * @return the active call
     */
    public final PhoneCall getActiveCall() {
        return callRegistry.getActiveCall();
    }

    /**
     * Gets the call with the given call ID
     *
     * @param callId the call ID
     * @return the call or null if no call was found
     */
    @Nullable
    public final PhoneCall getCall(@Nullable String callId) {
        return callRegistry.getCall(callId);
    }

    /**
     * On incoming call.
     *
     * @param phoneCall the phone call
     */
    protected abstract void onIncomingCall(@NonNull PhoneCall phoneCall);

    /**
     * Stop dtmf tone.
     */
    public final void stopDtmfTone() {
        PhoneCall activeCall = callRegistry.getActiveCall();
        if (activeCall != null) {
            activeCall.getCall().stopDtmfTone();
        }
    }

    /**
     * Called when a phone call's state has changed.
     *
     * @param phoneCall the phone call
     */
    protected abstract void onCallStateChanged(@NonNull PhoneCall phoneCall);

    /**
     * Hold call for the given call ID.
     *
     * @param callId the call id
     */
    public final void holdCall(String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);
        if (phoneCall != null) {
            phoneCall.getCall().hold();
        }
    }

    /**
     * Mute the microphone.
     */
    public final void mute() {
        setMuted(true);
        this.muted = true;
    }

    /**
     * Called when exactly one call remains after a call was removed.
     *
     * @param phoneCall the phone call
     */
    protected abstract void onLastCallRemaining(@Nullable PhoneCall phoneCall);

    /**
     * Unhold call for the given call ID.
     *
     * @param callId the call id
     */
    public final void unholdCall(String callId) {
        PhoneCall phoneCall = callRegistry.getCall(callId);
        if (phoneCall != null) {
            phoneCall.getCall().unhold();
        }
    }

    /**
     * Gets the held calls other than the call with the given id.
     *
     * @param activeCallId the id of the active call
     * @return list of held calls or empty list
     */
    public final List<PhoneCall> getHeldCalls(@Nullable String activeCallId) {
        return callRegistry.getHeldCalls(activeCallId);
    }

    /**
     * Unmute microphone.
     */
    public final void unmute() {
        setMuted(false);
        this.muted = false;
    }

    /**
     * Returns, whether the microphone of the device is muted
     *
     * @return the boolean
     */
    public final boolean isMuted() {
        return muted;
    }

    /**
     * Gets if phone has ringing call.
     *
     * @return True if phone has ringing call else false
     */
    public final boolean hasRingingCall() {
        return callRegistry.hasIncomingCall();
    }

    /**
     * Hold cannot be offered while a call is ringing, nor on an active call while another call is
     * already on hold: holding the active call as well would leave no call to talk on.
     *
     * @return True if the hold button must stay hidden
     */
    public final boolean isHoldUnavailable() {
        if (hasRingingCall()) {
            return true;
        }
        // With no active call the held call is the one shown, and hold must stay to resume it.
        PhoneCall activeCall = getActiveCall();
        return activeCall != null && !getHeldCalls(activeCall.getId()).isEmpty();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Timber.d("On bind: %s", intent);
        if (android.telecom.InCallService.class.getName().equals(intent.getAction())) {
            // Return the default IBinder implementation if the call originates from the Android telephony framework. See super-class implementation
            return super.onBind(intent);
        } else {
            // Return our own binder implementation when the binding was performed from the app.
            return new CallServiceBinder(this);
        }
    }

    @Override
    public final void onBringToForeground(boolean isShowing) {
        Timber.d("On bring to foreground: %s", isShowing);
        // Find ongoing call and display the call display
        PhoneCall call = callRegistry.getPrimaryCall();
        if (call != null) {
            showCallScreen(call);
        } else {
            Timber.w("No ongoing call found in call list!");
        }
    }

    @Override
    public final void onCallAdded(android.telecom.Call call) {
        PhoneCall phoneCall = new PhoneCall(call);
        Timber.d("On Call added: %s", phoneCall);
        if (phoneCall.isDisconnected()) {
            // Ignore terminated calls
            Timber.d("Discarding call, is terminated. Call : %s", phoneCall);
            return;
        }
        // Listen to call state / details changes
        phoneCall.getCall().registerCallback(callCallback);
        // Register in the internal call registry
        callRegistry.addCall(phoneCall);
        ArrayList<CallListener> listners;
        synchronized (listeners) {
            listners = new ArrayList<>(listeners);
        }
        for (CallListener listener : listners) {
            listener.onCallAdded(phoneCall);
        }

        // Check current call state
        // Incoming call
        if (phoneCall.isRinging()) {
            // Show the incoming / ringing notification
            if (getNotifier().isIncomingChannelEnabled()) {
                getNotifier().showIncomingNotification(phoneCall, true);
            } else {
                // We need to bring the app to foreground
                onBringToForeground(false);
            }
            onIncomingCall(phoneCall);
        } else if (phoneCall.isConnectingOrDialing()) {
            // Connecting call

            AudioManager audioMgr = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            // Proceed only if Bluetooth A2DP is on or an audio route is available, otherwise disconnect the call
            if ((audioMgr != null && audioMgr.isBluetoothA2dpOn()) || isAudioRouteAvailable(phoneCall)) {
                onCallConnecting(phoneCall);
            } else {
                disconnectPending = true;
                call.disconnect();
            }
            // Update call notifications
            updateNotifications();
        } else if (phoneCall.isConference()) {
            onCallWaiting(phoneCall);
        } else if (phoneCall.isActive()) {
            onActiveCall();
        }
    }

    @Override
    public final void onCallAudioStateChanged(CallAudioState callAudioState) {
        Timber.d("On call audio state changed: %s", callAudioState);
        // Apply audio configuration
        getAudioStateTracker().applyAudioState(callAudioState);
    }

    @Override
    public final void onCallRemoved(android.telecom.Call call) {
        Timber.d("On call removed: %s", call);
        // Unregister callback
        call.unregisterCallback(callCallback);

        // Remove call from internal call registry
        PhoneCall phoneCall = callRegistry.removeCall(call);
        ArrayList<CallService.CallListener> listners;
        synchronized (listeners) { listners = new ArrayList<>(listeners); }
        for (CallListener l : listners) {
            l.onCallRemoved(phoneCall);
        }
        updateNotifications();
        if (getCalls().size() == 1) {
            Timber.d("On call removed: Found one last call. Relaunching call screen.");
            android.telecom.Call lastCall = getCalls().get(0);
            onLastCallRemaining(callRegistry.getCall(PhoneCall.createId(lastCall)));
        } else if (getCalls().isEmpty()) {
            onNoCalls();
        }
    }

    @Override
    public final void onCanAddCallChanged(boolean canAddCall) {
        Timber.d("On can add call changed: %s", canAddCall);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("On create");

        IntentFilter filter = new IntentFilter(CallIntents.ACTION_ANSWER_CALL);
        filter.addAction(CallIntents.ACTION_REJECT_CALL);
        filter.addAction(CallIntents.ACTION_HANGUP_CALL);
        filter.addAction(CallIntents.ACTION_MERGE_CALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The call actions are only sent by this app's own notifications
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(localActionReceiver, new IntentFilter(CallIntents.ACTION_SHOW_ACTIVE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("On destroy");
        unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localActionReceiver);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Timber.d("On unbind: %s", intent);
        // Clear up internal call registry
        if (android.telecom.InCallService.class.getName().equals(intent.getAction())) {
            callRegistry.clear();
            getNotifier().clearNotifications();
            return super.onUnbind(intent);
        } else {
            return false;
        }
    }

    /**
     * The listener interface for receiving call events.
     * Listeners are registered with {@link CallService#addListener(CallListener)}.
     */
    public interface CallListener {

        /**
         * On call state changed.
         *
         * @param call the call
         */
        void onCallStateChanged(PhoneCall call);

        /**
         * On call details changed.
         *
         * @param call the call
         */
        void onCallDetailsChanged(PhoneCall call);

        /**
         * On call added.
         *
         * @param call the call
         */
        void onCallAdded(PhoneCall call);

        /**
         * On call removed.
         *
         * @param call the call
         */
        void onCallRemoved(PhoneCall call);


    }

}
