/*
 * Holds a three-state Boolean with synchronized access. setValue reports whether the stored value
 * changed, and the first assignment from unset counts as a change.
 */
package com.meldalio.joyn.common;

import android.support.annotation.Nullable;

/**
 * Nullable Boolean
 */
public final class NullableBoolean {
    private Boolean value;

    @Nullable
    public synchronized Boolean getValue() {
        if (!hasValue()) {
            return null;
        }

        return value;
    }

    public synchronized boolean setValue(boolean value) {
        if (this.value == null) {
            this.value = value;
            return true;
        }
        // For example, if true is stored, setValue(true) returns false and setValue(false) returns
        // true.
        boolean notEq = this.value != value;
        this.value = value;
        return notEq;
    }

    public boolean hasValue() {
        return value != null;
    }
}
