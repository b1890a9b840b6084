/*
 * Click handler for the hold control that calls CallCommanderBarManager.onHoldClick; the
 * debouncing base class discards clicks until it re-enables itself, so rapid double taps reach the
 * manager once.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class HoldClickListener extends DebouncingOnClickListener {
    final CallCommanderBarManager_ViewBinding binding;
    final CallCommanderBarManager manager;

    HoldClickListener(CallCommanderBarManager_ViewBinding binding, CallCommanderBarManager manager) {
        this.binding = binding;
        this.manager = manager;
    }

    @Override
    public final void doClick(View view) {
        manager.onHoldClick();
    }
}
