/*
 * Supplies AlternativeMessagingManager objects to Dagger: each get() call takes a Context from the
 * injected provider and constructs a new manager from it. The module reference is kept but plays
 * no part in building the manager.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AlternativeMessagingManagerFactory implements Factory<AlternativeMessagingManager> {
  private final MessagingModule module;
  private final Provider<Context> contextProvider;

  private AlternativeMessagingManagerFactory(MessagingModule module, Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled, so otherwise a null provider is
    // stored as is and fails with a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AlternativeMessagingManager get() {
    // A constructor never yields null, so this check always passes and returns the new manager
    // unchanged.
    return Preconditions.checkNotNull(new AlternativeMessagingManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create is the only way to get this factory, because the constructor is private.
   */
  public static Factory<AlternativeMessagingManager> create(MessagingModule module, Provider<Context> contextProvider) {
    return new AlternativeMessagingManagerFactory(module, contextProvider);
  }
}
