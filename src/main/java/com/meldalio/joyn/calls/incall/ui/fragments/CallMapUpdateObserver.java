/*
 * Draws each shape pushed through LiveData onto the fragment's map. For shapes that are not
 * simple, it also shows the fragment's drawing info. Null shapes and a missing map controller are
 * both ignored.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.calls.incall.MapShape;

final class CallMapUpdateObserver implements Observer {

    final SharedMapFragment fragment;

    CallMapUpdateObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        MapShape mapShape = (MapShape) obj;
        if (mapShape == null || this.fragment.mapController == null) {
            return;
        }
        this.fragment.mapController.drawShape(mapShape);
        // Simple shapes stop after being drawn; only the other shapes reach showDrawingInfo.
        if (mapShape.isSimple()) {
            return;
        }
        this.fragment.showDrawingInfo(mapShape);
    }
}
