/*
 * Dagger members injector that sets a LocationShareSession's locationApi and executor fields.
 * Instances come only from create. Each injectMembers call asks both providers for a value, so
 * whether sessions share those objects depends on how the providers are scoped.
 */
package com.meldalio.joyn.calls.incall;

import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import dagger.MembersInjector;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

public final class LocationShareMembersInjector implements MembersInjector<LocationShareSession> {
    private final Provider<RichCallSessions> locationApiProvider;
    private final Provider<ScheduledThreadPoolExecutor> executorProvider;

    private LocationShareMembersInjector(Provider<RichCallSessions> locationApiProvider, Provider<ScheduledThreadPoolExecutor> executorProvider) {
        // These asserts only run when assertions are enabled. Without them, a null provider
        // surfaces later as a NullPointerException at get().
        assert locationApiProvider != null;
        this.locationApiProvider = locationApiProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }

    public static MembersInjector<LocationShareSession> create(Provider<RichCallSessions> locationApiProvider, Provider<ScheduledThreadPoolExecutor> executorProvider) {
        return new LocationShareMembersInjector(locationApiProvider, executorProvider);
    }

    @Override
    public final void injectMembers(LocationShareSession instance) {
        // A null target fails here, before either provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.locationApi = this.locationApiProvider.get();
            instance.executor = this.executorProvider.get();
        }
    }
}
