/*
 * Supplies the call log context by wrapping the held module in a new CoreCallsAdapter on each get.
 * Every consumer therefore gets its own adapter, but all of them point at the same module
 * instance.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.calls.CallLogEntry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreCallsProviderFactory implements Factory<CallLogEntry.CallLogContext> {
    private final CallComponents module;

    private CoreCallsProviderFactory(CallComponents module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final CallLogEntry.CallLogContext get() {
        return Preconditions.checkNotNull(new CoreCallsAdapter(module), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CallLogEntry.CallLogContext> create(CallComponents module) {
        return new CoreCallsProviderFactory(module);
    }
}
