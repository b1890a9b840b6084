/*
 * A Dagger members injector for AlternativeMessagingManager: create wraps two providers, and
 * injectMembers asks each of them for a value on every call and writes it into the matching field
 * of the manager.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.joyn.messaging.chat.send.MessageSender;

/**
 * Each call sets xmsManager and standaloneManager on the given manager from the providers.
 */
public final class AlternativeMessagingManagerInjector implements dagger.MembersInjector<AlternativeMessagingManager> {
  private final javax.inject.Provider<MmsSmsManager> xmsManagerProvider;
  private final javax.inject.Provider<MessageSender> standaloneManagerProvider;

  private AlternativeMessagingManagerInjector(javax.inject.Provider<MmsSmsManager> xmsManagerProvider,
      javax.inject.Provider<MessageSender> standaloneManagerProvider) {
    // Only checked when assertions are enabled; otherwise a null provider fails later, at
    // injection.
    assert xmsManagerProvider != null;
    this.xmsManagerProvider = xmsManagerProvider;
    assert standaloneManagerProvider != null;
    this.standaloneManagerProvider = standaloneManagerProvider;
  }

  public static dagger.MembersInjector<AlternativeMessagingManager> create(javax.inject.Provider<MmsSmsManager> xmsManagerProvider,
      javax.inject.Provider<MessageSender> standaloneManagerProvider) {
    return new AlternativeMessagingManagerInjector(xmsManagerProvider, standaloneManagerProvider);
  }

  @Override
  public final void injectMembers(AlternativeMessagingManager instance) {
    // A null instance fails at once with a clear message, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set in this order, so a provider that throws here leaves standaloneManager
    // unset.
    instance.xmsManager = xmsManagerProvider.get();
    instance.standaloneManager = standaloneManagerProvider.get();
  }
}
