package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.CallAudioState;

import com.meldalio.joyn.calls.CallService;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.calls.CallServiceBinder;

import timber.log.Timber;

/**
 * Speaker and microphone actions of the in-call share screens. While the app is the default
 * dialer it owns the call, so route and mute go through its bound {@link CallService}; otherwise
 * they go through the AudioManager.
 */
public final class InCallActionsDelegate {
    private final Context context;
    private final AudioManager audioManager;
    private final InCallServiceConnection serviceConnection;
    /**
     * Set by {@link InCallServiceConnection} while the call service is bound, null otherwise.
     */
    private CallServiceBinder callService;
    private boolean bound;
    /**
     * The speaker and mute state last asked for. The service connection applies them again once
     * the service is bound.
     */
    private boolean speakerRoute;
    private boolean microphoneMuted;
    /**
     * The state saved by saveAudioState, restored by the screen when it closes.
     */
    private boolean speakerOnBefore;
    private boolean mutedBefore;

    public InCallActionsDelegate(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.serviceConnection = new InCallServiceConnection(this);
        this.speakerRoute = audioManager.isSpeakerphoneOn();
        this.microphoneMuted = audioManager.isMicrophoneMute();
        if (IntentLauncher.isDefaultDialer(context)) {
            bound = context.bindService(new Intent(context, CallService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    static void setCallServiceRef(InCallActionsDelegate delegate, CallServiceBinder service) {
        delegate.callService = service;
    }

    /**
     * Keeps the current speaker and mute state, read back through wasSpeakerOn and wasMuted.
     */
    public final void saveAudioState() {
        speakerOnBefore = isSpeakerOn();
        mutedBefore = isMuted();
    }

    public final boolean wasSpeakerOn() {
        return speakerOnBefore;
    }

    public final boolean wasMuted() {
        return mutedBefore;
    }

    public final boolean isSpeakerRoute() {
        return speakerRoute;
    }

    public final boolean isMicrophoneMuted() {
        return microphoneMuted;
    }

    public final boolean isSpeakerOn() {
        if (callService != null) {
            CallAudioState state = callService.getService().getCallAudioState();
            return state != null ? state.getRoute() == CallAudioState.ROUTE_SPEAKER : speakerRoute;
        }
        return audioManager.isSpeakerphoneOn();
    }

    public final void setSpeakerOn(boolean on) {
        speakerRoute = on;
        if (callService != null) {
            callService.getService().setAudioRoute(on ? CallAudioState.ROUTE_SPEAKER
                    : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        } else {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public final boolean isMuted() {
        if (callService != null) {
            return callService.getService().isMuted();
        }
        return audioManager.isMicrophoneMute();
    }

    public final void setMuted(boolean muted) {
        setMicMuted(muted);
    }

    public final void setMicMuted(boolean muted) {
        microphoneMuted = muted;
        if (callService != null) {
            if (muted) {
                callService.getService().mute();
            } else {
                callService.getService().unmute();
            }
        } else {
            audioManager.setMicrophoneMute(muted);
        }
    }

    /**
     * Unbinds the call service; called when the screen is destroyed.
     */
    public final void release() {
        if (bound) {
            bound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Timber.w("Call service not bound");
            }
        }
        callService = null;
    }
}
