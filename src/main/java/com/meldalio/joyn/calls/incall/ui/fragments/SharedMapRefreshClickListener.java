/*
 * Closes the hosting activity on click, but only once the fragment has a map controller; earlier
 * clicks have no effect.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class SharedMapRefreshClickListener implements View.OnClickListener {

    final SharedMapFragment fragment;

    SharedMapRefreshClickListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.fragment.mapController != null) {
            this.fragment.getActivity().finish();
        }
    }
}
