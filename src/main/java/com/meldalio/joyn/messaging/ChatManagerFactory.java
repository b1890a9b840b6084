/*
 * Supplies ChatManager objects to Dagger, building a new one from the provided Context on each
 * get() call.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.ChatManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChatManagerFactory implements Factory<ChatManager> {
  private final MessagingModule module;
  private final Provider<Context> contextProvider;

  private ChatManagerFactory(MessagingModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatManager get() {
    // The Context is fetched from the provider on every call, not once when the factory is made.
    return Preconditions.checkNotNull(new ChatManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create is the only entry point, since the constructor is private.
   */
  public static Factory<ChatManager> create(MessagingModule module, Provider<Context> contextProvider) {
    return new ChatManagerFactory(module, contextProvider);
  }
}
