/*
 * Forwards each non-null Boolean published through LiveData to the map controller's undo call.
 * Nothing happens while the fragment has no map controller.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class BooleanFlagObserver implements Observer {

    final SharedMapFragment fragment;

    BooleanFlagObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        // The observer is raw-typed, so a value of any other type fails here with
        // ClassCastException.
        Boolean bool = (Boolean) obj;
        if (bool == null || this.fragment.mapController == null) {
            return;
        }
        this.fragment.mapController.undo(bool.booleanValue());
    }
}
