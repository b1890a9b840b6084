/*
 * Builds a MessagingApi on each get(), wiring it with a new GroupChatSubjectProvider for the same
 * Context and a new ChatEventPublisher that forwards chat state changes to EventBus.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;

import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingApiFactory implements Factory<MessagingApi> {
  private final MessagingModule module;
  private final Provider<Context> contextProvider;

  private MessagingApiFactory(MessagingModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MessagingApi get() {
    // The Context is read once so the API and its subject provider share the same instance.
    Context context = contextProvider.get();
    // Both helpers receive the module reference, which they store but do not use in the methods
    // shown.
    return Preconditions.checkNotNull(new MessagingApi(context, new GroupChatSubjectProvider(module, context), new ChatEventPublisher(module)),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessagingApi> create(MessagingModule module, Provider<Context> contextProvider) {
    return new MessagingApiFactory(module, contextProvider);
  }
}
