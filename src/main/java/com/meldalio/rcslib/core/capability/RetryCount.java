/*
 * Wraps a single int count, stored without any range check.
 */
package com.meldalio.rcslib.core.capability;

public final class RetryCount {

    public final int count;

    public RetryCount(int count) {
        this.count = count;
    }

}
