/*
 * Debounced click handler that calls InCallFileFragment.openFile; the Butter Knife base class
 * ignores further taps until it re-enables itself, so rapid taps open the file once.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class OpenFileClickListener extends DebouncingOnClickListener {
    final InCallFileFragment_ViewBinding target;
    final InCallFileFragment fragment;

    OpenFileClickListener(InCallFileFragment_ViewBinding target, InCallFileFragment fragment) {
        this.target = target;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View v) {
        fragment.openFile();
    }
}
