/*
 * Dagger members injector that fills the messageRepository field of an UnreadMessagesLoader from a
 * MessagingApi3 provider. Instances come only from the static create method, and each
 * injectMembers call asks the provider again.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

public final class UnreadMessagesLoaderMembersInjector implements dagger.MembersInjector<UnreadMessagesLoader> {
  private final javax.inject.Provider<MessagingApi3> messageRepositoryProvider;

  private UnreadMessagesLoaderMembersInjector(javax.inject.Provider<MessagingApi3> messageRepositoryProvider) {
    // Checked only when JVM assertions are enabled.
    assert messageRepositoryProvider != null;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  public static dagger.MembersInjector<UnreadMessagesLoader> create(javax.inject.Provider<MessagingApi3> messageRepositoryProvider) {
    return new UnreadMessagesLoaderMembersInjector(messageRepositoryProvider);
  }


  @Override
  public final void injectMembers(UnreadMessagesLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.messageRepository = messageRepositoryProvider.get();
  }
}
