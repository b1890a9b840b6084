/*
 * Forwards clicks on the location share fab to the fragment's onFabClick;
 * DebouncingOnClickListener drops taps that follow too quickly.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Fab of the location share: asks for the own location.
 */
final class LocationShareFabClickListener extends DebouncingOnClickListener {

    final LocationShareFragment_ViewBinding binding;

    final LocationShareFragment fragment;

    LocationShareFabClickListener(LocationShareFragment_ViewBinding binding, LocationShareFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public final void doClick(View view) {
        // Runs only for clicks the debouncer lets through.
        this.fragment.onFabClick();
    }
}
