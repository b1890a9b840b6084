/*
 * Wraps an observer of SingleEventLiveData and forwards a change only while the shared pending
 * flag is set; compareAndSet clears it, so each value set reaches at most one wrapped observer and
 * is not redelivered.
 */
package com.meldalio.rcslib.utils.livedata;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class SingleEventObserver implements Observer {

    final SingleEventLiveData liveData;
    final Observer observer;

    SingleEventObserver(SingleEventLiveData liveData, Observer observer) {

        this.liveData = liveData;
        this.observer = observer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onChanged(@Nullable Object t) {
        if (liveData.pending.compareAndSet(true, false)) {
            observer.onChanged(t);
        }
    }
}
