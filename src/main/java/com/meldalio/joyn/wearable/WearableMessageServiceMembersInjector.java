/*
 * Dagger members injector that fills WearableMessageService's messagingManager field from a
 * provider. create wraps the provider once. injectMembers then asks the provider for an instance
 * on each call and writes the field directly, which is why that field is package-private.
 */
package com.meldalio.joyn.wearable;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WearableMessageServiceMembersInjector implements MembersInjector<WearableMessageService> {
  private final Provider<AlternativeMessagingManager> messagingManagerProvider;

  private WearableMessageServiceMembersInjector(Provider<AlternativeMessagingManager> messagingManagerProvider) {
    assert messagingManagerProvider != null;
    this.messagingManagerProvider = messagingManagerProvider;
  }

  @Override
  public final void injectMembers(WearableMessageService instance) {
    // A null service fails here with a NullPointerException; the constructor's assert only runs
    // when assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.messagingManager = messagingManagerProvider.get();
  }

  public static MembersInjector<WearableMessageService> create(Provider<AlternativeMessagingManager> messagingManagerProvider) {
    return new WearableMessageServiceMembersInjector(messagingManagerProvider);
  }
}
