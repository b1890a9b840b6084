/*
 * Builds a MessagingApi3 from a Context, a MessagingApi and a ContactsApi together with two
 * adapters: ChatParticipantsDelegate, which routes group queries through the MessagingApi, and
 * HistoryEventPublisher, which relays history callbacks to EventBus. Each get() resolves all three
 * providers and creates new adapters.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;

import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessagingServiceFactory implements Factory<MessagingApi3> {
  private final MessagingModule module;
  private final Provider<Context> contextProvider;
  /**
   * Whatever this provider returns is the instance that ChatParticipantsDelegate sends group
   * change notices to.
   */
  private final Provider<MessagingApi> messagingApiProvider;
  private final Provider<ContactsApi> contactsApiProvider;

  private MessagingServiceFactory(MessagingModule module, Provider<Context> contextProvider,
      Provider<MessagingApi> messagingApiProvider, Provider<ContactsApi> contactsApiProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert messagingApiProvider != null;
    this.messagingApiProvider = messagingApiProvider;
    assert contactsApiProvider != null;
    this.contactsApiProvider = contactsApiProvider;
  }

  @Override
  public MessagingApi3 get() {
    // The providers are resolved into locals first, always in the order context, messaging, then
    // contacts, before anything is constructed.
    Context context = contextProvider.get();
    MessagingApi messagingApi = messagingApiProvider.get();
    ContactsApi contactsApi = contactsApiProvider.get();
    // Both adapters are created anew on each call, so separate MessagingApi3 objects never share a
    // delegate or a publisher.
    return Preconditions.checkNotNull(new MessagingApi3(context, new ChatParticipantsDelegate(module, messagingApi), contactsApi, new HistoryEventPublisher(module)),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessagingApi3> create(MessagingModule module, Provider<Context> contextProvider,
      Provider<MessagingApi> messagingApiProvider, Provider<ContactsApi> contactsApiProvider) {
    // create is the only entry point, since the constructor is private.
    return new MessagingServiceFactory(module, contextProvider, messagingApiProvider, contactsApiProvider);
  }
}
