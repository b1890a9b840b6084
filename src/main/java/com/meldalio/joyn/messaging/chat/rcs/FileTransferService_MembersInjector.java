/*
 * Fills FileTransferService's two public fields from providers. create stores one provider per
 * field, and injectMembers calls get on each provider once per instance, setting chatManager and
 * then chatApi. The constructor has null checks for the providers, but they run only when
 * $assertionsOff is false, and the static block sets it to true, so they are skipped.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FileTransferService_MembersInjector implements MembersInjector<FileTransferService> {
  private static final boolean $assertionsOff;

  private final Provider<ChatManager> chatManagerProvider;
  private final Provider<MessagingApi> chatApiProvider;

  static {
    $assertionsOff = true;
  }

  private FileTransferService_MembersInjector(Provider<ChatManager> chatManagerProvider,
      Provider<MessagingApi> chatApiProvider) {
    if (!$assertionsOff && chatManagerProvider == null) {
      throw new AssertionError();
    }
    this.chatManagerProvider = chatManagerProvider;
    if (!$assertionsOff && chatApiProvider == null) {
      throw new AssertionError();
    }
    this.chatApiProvider = chatApiProvider;
  }

  public static MembersInjector<FileTransferService> create(
      Provider<ChatManager> chatManagerProvider, Provider<MessagingApi> chatApiProvider) {
    return new FileTransferService_MembersInjector(chatManagerProvider, chatApiProvider);
  }

  @Override
  public void injectMembers(FileTransferService instance) {
    if (instance == null) {
      // A null instance is rejected before any provider is called, so no provider work is wasted.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.chatManager = chatManagerProvider.get();
    instance.chatApi = chatApiProvider.get();
  }

}
