/*
 * Sends each non-null list published through LiveData to the view model's sendErase. An empty list
 * is still forwarded; null is skipped.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import java.util.List;

final class SharedMapListObserver implements Observer {

    final SharedMapFragment fragment;

    SharedMapListObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        List list = (List) obj;
        if (list != null) {
            this.fragment.sharedMapViewModel.sendErase(list);
        }
    }
}
