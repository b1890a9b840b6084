/*
 * Dagger members injector that fills FileShareSession's executor, messaging and fileTransferApi
 * fields from three providers. Instances are made only through create, and each injectMembers call
 * takes a value from every provider.
 */
package com.meldalio.joyn.calls.incall;

import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * An injector for FileShareSession objects.
 */
public final class FileShareSessionInjector implements MembersInjector<FileShareSession> {
    private final Provider<ScheduledThreadPoolExecutor> executorProvider;
    private final Provider<MessagingApi3> messagingProvider;
    private final Provider<MessagingApi2> fileTransferProvider;

    private FileShareSessionInjector(Provider<ScheduledThreadPoolExecutor> executorProvider,
                                       Provider<MessagingApi3> messagingProvider,
                                       Provider<MessagingApi2> fileTransferProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later inside injectMembers.
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert messagingProvider != null;
        this.messagingProvider = messagingProvider;
        assert fileTransferProvider != null;
        this.fileTransferProvider = fileTransferProvider;
    }

    public static MembersInjector<FileShareSession> create(Provider<ScheduledThreadPoolExecutor> executorProvider,
        Provider<MessagingApi3> messagingProvider,
        Provider<MessagingApi2> fileTransferProvider) {
        return new FileShareSessionInjector(executorProvider, messagingProvider, fileTransferProvider);
    }

    @Override
    public final void injectMembers(final FileShareSession instance) {
        // A null target is rejected before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // Whether get returns a new or a shared instance depends on each provider's scope, not on
        // this class.
        instance.executor = executorProvider.get();
        instance.messaging = messagingProvider.get();
        instance.fileTransferApi = fileTransferProvider.get();
    }
}
