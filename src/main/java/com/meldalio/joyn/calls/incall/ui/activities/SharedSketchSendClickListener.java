/*
 * Forwards send button taps to the sketch activity through ButterKnife's debouncing listener,
 * which ignores rapid repeat clicks so a quick double tap triggers onSendButtonClicked once.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SharedSketchSendClickListener extends DebouncingOnClickListener {
    private final SharedSketchActivity_ViewBinding binding;
    private final SharedSketchActivity activity;

    SharedSketchSendClickListener(SharedSketchActivity_ViewBinding binding, SharedSketchActivity target) {
        this.binding = binding;
        this.activity = target;
    }

    @Override
    public void doClick(View view) {
        activity.onSendButtonClicked();
    }
}
