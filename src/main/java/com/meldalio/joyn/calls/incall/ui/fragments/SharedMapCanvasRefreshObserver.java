/*
 * Repaints the fragment's canvas view when a RefreshPainting event arrives through LiveData. Null
 * and every other event return early without drawing.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.calls.incall.ui.InCallEvent;

final class SharedMapCanvasRefreshObserver implements Observer {

    final SharedMapFragment fragment;

    SharedMapCanvasRefreshObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        InCallEvent event = (InCallEvent) obj;
        if (event == null || event != InCallEvent.RefreshPainting) {
            return;
        }
        this.fragment.canvasView.refreshPainting();
    }
}
