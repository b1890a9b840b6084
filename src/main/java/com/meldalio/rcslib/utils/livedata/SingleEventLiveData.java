package com.meldalio.rcslib.utils.livedata;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData class which does not repeat its value to observers
 * after they have been notified of first change.
 */
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    /**
     * Raised by every setValue and cleared by the first wrapped observer that delivers the value,
     * so each value reaches one observer once.
     */
    final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {

        // With several observers, whichever consumes the pending flag first gets the value; the
        // rest are skipped.
        if (hasActiveObservers()) {

            Timber.w("Multiple observers registered but only one will be notified of changes.");
        }

        // Wrap the observer so it only receives pending values
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {

        // Raised before the value is passed on, so observers called from there find it set.
        pending.set(true);
        super.setValue(value);
    }
}
