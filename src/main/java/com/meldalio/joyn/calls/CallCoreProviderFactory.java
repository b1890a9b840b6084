/*
 * Builds a fresh RichCallSessions with no inputs each time get is called; the held module plays no
 * part in building it.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallCoreProviderFactory implements Factory<RichCallSessions> {
    private final CallComponents module;

    private CallCoreProviderFactory(CallComponents module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final RichCallSessions get() {
        // A new instance can't be null, so this check only keeps the non-null provision contract
        // the same as in the module-backed factories.
        return Preconditions.checkNotNull(new RichCallSessions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The constructor is private, so create is the only way to obtain this factory.
     */
    public static Factory<RichCallSessions> create(CallComponents module) {
        return new CallCoreProviderFactory(module);
    }
}
