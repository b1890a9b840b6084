/*
 * Debounced click handler that calls InCallContentShareFragment.closeFragment; the Butter Knife
 * debouncing base class ignores further taps until it re-enables itself, so a rapid double tap
 * closes only once.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CloseFragmentClickListener extends DebouncingOnClickListener {
    final InCallContentShareFragment_ViewBinding binding;
    final InCallContentShareFragment fragment;

    CloseFragmentClickListener(InCallContentShareFragment_ViewBinding binding,
            InCallContentShareFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View v) {
        fragment.closeFragment();
    }
}
