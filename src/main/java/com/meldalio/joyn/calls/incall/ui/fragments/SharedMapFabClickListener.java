/*
 * Forwards a click on the floating action button to the fragment's onFabClick. ButterKnife's
 * DebouncingOnClickListener drops further clicks that arrive before the current one has been
 * handled on the main thread.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SharedMapFabClickListener extends DebouncingOnClickListener {

    final SharedMapFragment_ViewBinding binding;

    final SharedMapFragment fragment;

    SharedMapFabClickListener(SharedMapFragment_ViewBinding sharedMapFragment_ViewBinding, SharedMapFragment sharedMapFragment) {
        this.binding = sharedMapFragment_ViewBinding;
        this.fragment = sharedMapFragment;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public final void doClick(View view) {
        this.fragment.onFabClick();
    }
}
