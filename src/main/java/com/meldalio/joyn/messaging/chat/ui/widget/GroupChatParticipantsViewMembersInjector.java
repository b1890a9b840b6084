/*
 * Dagger members injector that fills GroupChatParticipantsView.contactManager from a provider each
 * time injectMembers runs; create is the only way to build one.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class GroupChatParticipantsViewMembersInjector implements MembersInjector<GroupChatParticipantsView> {
  /**
   * Constant true, so the provider null check in the constructor never throws.
   */
  private static final boolean assertionsOff = true;
  
  private final Provider<ContactsApi2> provider;

  private GroupChatParticipantsViewMembersInjector(Provider<ContactsApi2> provider) {
    if (!assertionsOff && provider == null) {
      throw new AssertionError();
    } else {
      this.provider = provider;
    }
  }

  public static MembersInjector<GroupChatParticipantsView> create(Provider<ContactsApi2> provider) {
    return new GroupChatParticipantsViewMembersInjector(provider);
  }

  @Override
  public final void injectMembers(GroupChatParticipantsView instance) {
    if(instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // Calls the provider on every injection, so whether views share one ContactsApi2 depends on
    // the provider.
    instance.contactManager = this.provider.get();
  }
}
