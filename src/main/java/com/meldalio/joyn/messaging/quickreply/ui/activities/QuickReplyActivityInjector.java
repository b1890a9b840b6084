/*
 * Fills the quick-reply activity's dependency fields from Dagger providers. Callers build an
 * instance through the static create method with one provider per dependency, then call
 * injectMembers on the activity before any of those fields is read. The click and send listeners
 * of the activity rely on this, since they throw when a field they need is still unset.
 */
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
 * Keeps one provider per injected field, and each provider is asked for a value on every injection
 * instead of being resolved once here.
 */
public final class QuickReplyActivityInjector implements MembersInjector<QuickReplyActivity> {
  private final Provider<CapabilityManager> capabilityCheckManagerProvider;

  private final Provider<ContactsApi2> contactsManagerProvider;

  private final Provider<AlternativeMessagingManager> alternativeMessagingProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<MessagingApi> chatApiProvider;

  private final Provider<MessagingApi3> chatHistoryApiProvider;

  /**
   * Assert statements are checked only when assertions are enabled, so with them off a null
   * provider is stored as is and fails with a NullPointerException at its first get.
   */
  private QuickReplyActivityInjector(Provider<CapabilityManager> capabilityCheckManagerProvider,
      Provider<ContactsApi2> contactsManagerProvider,
      Provider<AlternativeMessagingManager> alternativeMessagingProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<MessagingApi> chatApiProvider,
      Provider<MessagingApi3> chatHistoryApiProvider) {  
    assert capabilityCheckManagerProvider != null;
    this.capabilityCheckManagerProvider = capabilityCheckManagerProvider;
    assert contactsManagerProvider != null;
    this.contactsManagerProvider = contactsManagerProvider;
    assert alternativeMessagingProvider != null;
    this.alternativeMessagingProvider = alternativeMessagingProvider;
    assert chatManagerProvider != null;
    this.chatManagerProvider = chatManagerProvider;
    assert chatApiProvider != null;
    this.chatApiProvider = chatApiProvider;
    assert chatHistoryApiProvider != null;
    this.chatHistoryApiProvider = chatHistoryApiProvider;
  }

  /**
   * The public entry point, since the constructor is private, and it passes the providers on in
   * the same order.
   */
  public static MembersInjector<QuickReplyActivity> create(
      Provider<CapabilityManager> capabilityCheckManagerProvider,
      Provider<ContactsApi2> contactsManagerProvider,
      Provider<AlternativeMessagingManager> alternativeMessagingProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<MessagingApi> chatApiProvider,
      Provider<MessagingApi3> chatHistoryApiProvider) {  
    return new QuickReplyActivityInjector(
        capabilityCheckManagerProvider, contactsManagerProvider, alternativeMessagingProvider, chatManagerProvider, chatApiProvider, chatHistoryApiProvider);
  }

  @Override
  public final void injectMembers(QuickReplyActivity instance) {  
    // Rejects a null activity up front, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get result is written straight into a field of the activity, so whether instances are
    // shared between activities depends on how each provider is scoped.
    instance.capabilityCheckManager = capabilityCheckManagerProvider.get();
    instance.contactsManager = contactsManagerProvider.get();
    instance.alternativeMessagingManager = alternativeMessagingProvider.get();
    instance.chatManager = chatManagerProvider.get();
    instance.chatApi = chatApiProvider.get();
    instance.chatHistoryApi = chatHistoryApiProvider.get();
  }
}
