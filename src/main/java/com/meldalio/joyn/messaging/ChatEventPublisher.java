package com.meldalio.joyn.messaging;

import com.meldalio.joyn.messaging.chat.ChatRef;
import com.meldalio.joyn.messaging.chat.ChatIdHolder;
import com.meldalio.joyn.messaging.chat.ChatIdWrapper;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Each state callback wraps the chat id in an event object for EventBus subscribers.
 */
final class ChatEventPublisher implements MessagingApi.ChatStateCallbacks {
  final MessagingModule module;

  ChatEventPublisher(MessagingModule module) {
    this.module = module;
  }

  @Override public final void postChatSelected(ChatId chatId) {
    EventBus.getDefault().post(new ChatRef(chatId));
  }

  /**
   * Selection and timestamp updates share the ChatRef type; only this variant carries the time.
   */
  @Override public final void postChatTimestamp(ChatId chatId, long timestamp) {
    EventBus.getDefault().post(new ChatRef(chatId, timestamp));
  }

  @Override public final void postChatOpened(ChatId chatId) {
    EventBus.getDefault().post(new ChatIdHolder(chatId));
  }

  @Override public final void postChatClosed(ChatId chatId) {
    EventBus.getDefault().postSticky(new ChatIdWrapper(chatId));
  }
}
