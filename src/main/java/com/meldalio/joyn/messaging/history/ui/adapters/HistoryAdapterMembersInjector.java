/*
 * Dagger members injector that fills four fields of a HistoryAdapter from providers. create builds
 * an instance holding one provider per dependency, and injectMembers calls each provider's get
 * once per adapter and assigns the contacts, messaging, chat and media-menu fields in that order.
 */
package com.meldalio.joyn.messaging.history.ui.adapters;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

public final class HistoryAdapterMembersInjector implements MembersInjector<HistoryAdapter> {
  private static final boolean $assertionsOff;
  
  private final Provider<ContactsApi2> contactsProvider;
  
  private final Provider<MessagingApi3> messagingProvider;
  
  private final Provider<ChatManager> chatProvider;
  
  private final Provider<EmojiManager> mediaMenuProvider;
  
  static {
    // The flag is set to true, so every null check in the constructor is skipped and a null
    // provider is stored as given; nothing fails until injectMembers calls get on it.
    $assertionsOff = true;
  }
  
  private HistoryAdapterMembersInjector(Provider<ContactsApi2> contactsProvider, Provider<MessagingApi3> messagingProvider, Provider<ChatManager> chatProvider, Provider<EmojiManager> mediaMenuProvider) {
    if (!$assertionsOff && contactsProvider == null)
      throw new AssertionError(); 
    this.contactsProvider = contactsProvider;
    if (!$assertionsOff && messagingProvider == null)
      throw new AssertionError(); 
    this.messagingProvider = messagingProvider;
    if (!$assertionsOff && chatProvider == null)
      throw new AssertionError(); 
    this.chatProvider = chatProvider;
    if (!$assertionsOff && mediaMenuProvider == null)
      throw new AssertionError(); 
    this.mediaMenuProvider = mediaMenuProvider;
  }
  
  public static MembersInjector<HistoryAdapter> create(Provider<ContactsApi2> contactsProvider, Provider<MessagingApi3> messagingProvider, Provider<ChatManager> chatProvider, Provider<EmojiManager> mediaMenuProvider) {
    return new HistoryAdapterMembersInjector(contactsProvider, messagingProvider, chatProvider, mediaMenuProvider);
  }
  
  @Override
  public final void injectMembers(HistoryAdapter historyAdapter) {
    // A null adapter is rejected before any provider is asked, so no get call runs for it.
    if (historyAdapter == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    // Each injection asks the providers again; whether the same instance comes back is up to each
    // provider.
    historyAdapter.contactManager = this.contactsProvider.get();
    historyAdapter.messageManager = this.messagingProvider.get();
    historyAdapter.chatManager = this.chatProvider.get();
    historyAdapter.mediaMenu = this.mediaMenuProvider.get();
  }
}
