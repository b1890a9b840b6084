/*
 * Dagger members injector that sets ImageShareSession's imageShareApi and executor fields from two
 * providers, taking a value from each on every injectMembers call; instances are built only
 * through create.
 */
package com.meldalio.joyn.calls.incall;

import com.meldalio.rcslib.core.api.richcall.RichCallSessions;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * An injector for ImageShareSession objects.
 */
public final class ImageShareSessionInjector implements MembersInjector<ImageShareSession> {
    private final Provider<RichCallSessions> imageShareProvider;
    private final Provider<ScheduledThreadPoolExecutor> executorProvider;

    private ImageShareSessionInjector(Provider<RichCallSessions> imageShareProvider,
                                       Provider<ScheduledThreadPoolExecutor> executorProvider) {
        // Checked only when assertions are enabled; otherwise a null provider surfaces later in
        // injectMembers.
        assert imageShareProvider != null;
        this.imageShareProvider = imageShareProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }

    public static MembersInjector<ImageShareSession> create(Provider<RichCallSessions> imageShareProvider,
        Provider<ScheduledThreadPoolExecutor> executorProvider) {
        return new ImageShareSessionInjector(imageShareProvider, executorProvider);
    }

    @Override
    public final void injectMembers(final ImageShareSession instance) {
        // A null target is rejected before either provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.imageShareApi = imageShareProvider.get();
        instance.executor = executorProvider.get();
    }
}
