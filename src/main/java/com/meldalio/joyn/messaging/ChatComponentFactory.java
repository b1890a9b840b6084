/*
 * Supplies MessageSender objects to Dagger: each get() resolves a MessagingApi2 and a
 * MessagingApi3 from their providers and passes both to a new MessageSender. The stored module
 * plays no part in building the sender.
 */
package com.meldalio.joyn.messaging;

import com.meldalio.joyn.messaging.chat.send.MessageSender;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChatComponentFactory implements Factory<MessageSender> {
  private final MessagingModule module;
  /**
   * Feeds the first MessageSender constructor argument, and chatApiProvider feeds the second.
   */
  private final Provider<MessagingApi2> helperProvider;
  private final Provider<MessagingApi3> chatApiProvider;

  private ChatComponentFactory(MessagingModule module, Provider<MessagingApi2> helperProvider,
      Provider<MessagingApi3> chatApiProvider) {
    assert module != null;
    this.module = module;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
    assert chatApiProvider != null;
    this.chatApiProvider = chatApiProvider;
  }

  @Override
  public MessageSender get() {
    // Java evaluates arguments left to right, so on every call helperProvider is resolved before
    // chatApiProvider.
    return Preconditions.checkNotNull(new MessageSender(helperProvider.get(), chatApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The private constructor makes create the only entry point, and the arguments are stored
   * without any copying.
   */
  public static Factory<MessageSender> create(MessagingModule module,
      Provider<MessagingApi2> helperProvider, Provider<MessagingApi3> chatApiProvider) {
    return new ChatComponentFactory(module, helperProvider, chatApiProvider);
  }
}
