/*
 * Hands the call service binder to InCallActionsDelegate when the service binds and clears it on
 * disconnect, then re-applies speaker and mute state once connected.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldalio.rcslib.calls.CallServiceBinder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Connects the {@link InCallActionsDelegate} to the call service
 */
public final class InCallServiceConnection implements ServiceConnection {
    final InCallActionsDelegate delegate;

    InCallServiceConnection(InCallActionsDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(service, "service");
        // The cast assumes the bound service returns a CallServiceBinder; any other binder type
        // throws ClassCastException.
        CallServiceBinder refs = (CallServiceBinder) service;
        InCallActionsDelegate.setCallServiceRef(delegate, refs);
        // Order matters: the reference is stored first, then speaker route and mute state are
        // re-applied from the delegate's own getters.
        delegate.setSpeakerOn(delegate.isSpeakerRoute());
        delegate.setMicMuted(delegate.isMicrophoneMuted());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        InCallActionsDelegate.setCallServiceRef(delegate, null);
    }
}
