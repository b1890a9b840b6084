package org.jetbrains.anko;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Anko's background-task context (no registry serves Anko): holds the receiver the
 * task was started for, weakly, as Anko does.
 */
public final class AnkoAsyncContext<T> {
    private final WeakReference<T> weakRef;

    public AnkoAsyncContext(WeakReference<T> weakRef) {
        this.weakRef = weakRef;
    }

    public WeakReference<T> getWeakRef() {
        return weakRef;
    }
}
