/*
 * Makes a new WebAccessFeatures from the provided Context on every get() call. The constructor is
 * private, so create() is the only way to get this factory.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebAccessFeaturesFactory implements Factory<WebAccessFeatures> {

    /**
     * Set to true in the static block, so the constructor's null checks never fire.
     */
    private static final boolean assertionsOff;

    private final WebAccessModule owner;

    private final Provider<Context> contextProvider;

    private WebAccessFeaturesFactory(WebAccessModule owner, Provider<Context> contextProvider) {
        if (!assertionsOff && owner == null) {
            throw new AssertionError();
        }
        this.owner = owner;
        if (!assertionsOff && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    @Override
    public final WebAccessFeatures get() {
        // The provider is asked again on each get(), so each result is built from whatever Context
        // the provider returns at that time.
        Context context = contextProvider.get();

        // The object was just constructed, so checkNotNull always passes.
        return Preconditions.checkNotNull(new WebAccessFeatures(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WebAccessFeatures> create(WebAccessModule owner, Provider<Context> contextProvider) {
        return new WebAccessFeaturesFactory(owner, contextProvider);
    }

    static {
        assertionsOff = true;
    }

}
