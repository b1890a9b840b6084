/*
 * Hands out a freshly built EnrichedCallApi on each get, with no dependencies; the held module
 * plays no part in building it.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EcHandlerProviderFactory implements Factory<EnrichedCallApi> {
    private final CallComponents module;

    private EcHandlerProviderFactory(CallComponents module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final EnrichedCallApi get() {
        // A constructor result can't be null, so this check never throws here.
        return Preconditions.checkNotNull(new EnrichedCallApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EnrichedCallApi> create(CallComponents module) {
        return new EcHandlerProviderFactory(module);
    }
}
