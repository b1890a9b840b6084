/*
 * Factory that builds a fresh terms API object on each get call; instances are made only through
 * create.
 */
package com.meldalio.joyn.terms;

import com.meldalio.rcslib.core.api.terms.TermsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TermsModuleProvideApiFactory implements Factory {

    private final TermsModule module;

    private TermsModuleProvideApiFactory(TermsModule module) {
        // Assertions are disabled, so this check never throws.
        boolean assertionsOff = true;
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public final Object get() {
        // A newly constructed object is never null, so this check always passes and returns it.
        return Preconditions.checkNotNull(new TermsApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TermsApi> create(TermsModule module) {
        return new TermsModuleProvideApiFactory(module);
    }
}
