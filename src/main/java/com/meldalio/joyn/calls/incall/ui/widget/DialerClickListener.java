/*
 * Click handler for the dialer control: a tap calls CallCommanderBarManager.onDialerClick, and the
 * debouncing base class drops further clicks until it re-enables itself, so quick repeats count
 * once.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DialerClickListener extends DebouncingOnClickListener {
    final CallCommanderBarManager_ViewBinding binding;
    final CallCommanderBarManager manager;

    DialerClickListener(CallCommanderBarManager_ViewBinding binding, CallCommanderBarManager manager) {
        this.binding = binding;
        this.manager = manager;
    }

    @Override
    public final void doClick(View view) {
        manager.onDialerClick();
    }
}
