/*
 * Lets MessagingApi3 query and update group membership through MessagingApi: change notices go to
 * the injected MessagingApi instance, while participant lookups go through a static MessagingApi
 * method.
 */
package com.meldalio.joyn.messaging;

import android.support.annotation.NonNull;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.List;

final class ChatParticipantsDelegate implements MessagingApi3.GroupParticipantsSource {
  final MessagingModule module;
  final MessagingApi messaging;

  ChatParticipantsDelegate(MessagingModule module, MessagingApi messaging) {
    this.module = module;
    this.messaging = messaging;
  }

  @Override public final void notifyGroupChanged(@NonNull ChatId chatId) {
    messaging.notifyChatChanged(chatId);
  }

  @Override public final List<String> getParticipants(@NonNull ChatId chatId) {
    // This call is static, so it does not use the messaging field and works the same whatever
    // instance was injected.
    return MessagingApi.getParticipants(chatId);
  }
}
