/*
 * Hands each non-null Bitmap published through LiveData to the view model's saveSnapshot and skips
 * null values.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

final class SharedMapBitmapObserver implements Observer {

    final SharedMapFragment fragment;

    SharedMapBitmapObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        // The observer is raw-typed, so any non-Bitmap value throws ClassCastException here.
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            this.fragment.sharedMapViewModel.saveSnapshot(bitmap);
        }
    }
}
