/*
 * Sends a tap on the speaker control to CallCommanderBarManager.onSpeakerClick. The debouncing
 * base class ignores clicks until it re-enables itself, so several quick taps reach the manager as
 * one.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SpeakerClickListener extends DebouncingOnClickListener {
    final CallCommanderBarManager_ViewBinding binding;
    final CallCommanderBarManager manager;

    SpeakerClickListener(CallCommanderBarManager_ViewBinding binding, CallCommanderBarManager manager) {
        this.binding = binding;
        this.manager = manager;
    }

    @Override
    public final void doClick(View view) {
        manager.onSpeakerClick();
    }
}
