package com.meldalio.joyn.messaging.quickreply.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

/**
 * Fills the activity's injected fields from six providers, asking each provider once per
 * injectMembers call.
 */
public final class QuickReplyActivityInjector implements MembersInjector<QuickReplyActivity> {
  private final Provider<CapabilityManager> coreApiProvider;

  private final Provider<ContactsApi2> contactsApiProvider;

  private final Provider<AlternativeMessagingManager> alternativeMessagingProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<MessagingApi3> messagingCoreProvider;

  /**
   * Private; instances are made only through create.
   */
  private QuickReplyActivityInjector(Provider<CapabilityManager> coreApiProvider,
      Provider<ContactsApi2> contactsApiProvider,
      Provider<AlternativeMessagingManager> alternativeMessagingProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<MessagingApi3> messagingCoreProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider shows up later
    // as a NullPointerException in injectMembers.
    assert coreApiProvider != null;
    this.coreApiProvider = coreApiProvider;
    assert contactsApiProvider != null;
    this.contactsApiProvider = contactsApiProvider;
    assert alternativeMessagingProvider != null;
    this.alternativeMessagingProvider = alternativeMessagingProvider;
    assert chatManagerProvider != null;
    this.chatManagerProvider = chatManagerProvider;
    assert messagingApiProvider != null;
    this.messagingApiProvider = messagingApiProvider;
    assert messagingCoreProvider != null;
    this.messagingCoreProvider = messagingCoreProvider;
  }

  public static MembersInjector<QuickReplyActivity> create(
      Provider<CapabilityManager> coreApiProvider,
      Provider<ContactsApi2> contactsApiProvider,
      Provider<AlternativeMessagingManager> alternativeMessagingProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<MessagingApi3> messagingCoreProvider) {  
    return new QuickReplyActivityInjector(
        coreApiProvider, contactsApiProvider, alternativeMessagingProvider, chatManagerProvider, messagingApiProvider, messagingCoreProvider);
  }

  @Override
  public final void injectMembers(QuickReplyActivity instance) {  
    // Fails with a clear message instead of a bare NullPointerException on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Field and provider names differ. coreApiProvider fills capabilityCheckManager,
    // contactsApiProvider fills contactsManager, messagingApiProvider fills chatApi, and
    // messagingCoreProvider fills chatHistoryApi.
    instance.capabilityCheckManager = coreApiProvider.get();
    instance.contactsManager = contactsApiProvider.get();
    instance.alternativeMessagingManager = alternativeMessagingProvider.get();
    instance.chatManager = chatManagerProvider.get();
    instance.chatApi = messagingApiProvider.get();
    instance.chatHistoryApi = messagingCoreProvider.get();
  }
}
