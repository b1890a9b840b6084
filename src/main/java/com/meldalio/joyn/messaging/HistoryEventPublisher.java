/*
 * Relays history callbacks to the default EventBus, posting a separate event class for chat
 * removal, message removal, message addition and history change so subscribers can tell them apart
 * by type. None of these events is sticky.
 */
package com.meldalio.joyn.messaging;

import com.meldalio.joyn.messaging.history.ChatIdHolder;
import com.meldalio.joyn.messaging.history.ChatHistoryIdArray;
import com.meldalio.joyn.messaging.history.ChatHistoryIdHolder;
import com.meldalio.joyn.messaging.history.ChatHistoryIdList;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import org.greenrobot.eventbus.EventBus;

final class HistoryEventPublisher implements MessagingApi3.HistoryListener {
  final MessagingModule module;

  HistoryEventPublisher(MessagingModule module) {
    this.module = module;
  }

  @Override public final void onChatRemoved(ChatId chatId) {
    // This ChatIdHolder comes from the history package and is a different class from the
    // chat-package ChatIdHolder that ChatEventPublisher posts, so a subscriber must import the
    // right one.
    EventBus.getDefault().post(new ChatIdHolder(chatId));
  }

  @Override public final void onMessageRemoved(ChatId chatId, HistoryId historyId) {
    // A single removed message is posted as a ChatHistoryIdArray built from one chat id and one
    // history id.
    EventBus.getDefault().post(new ChatHistoryIdArray(chatId, historyId));
  }

  @Override public final void onMessageAdded(ChatId chatId, HistoryId historyId) {
    EventBus.getDefault().post(new ChatHistoryIdHolder(chatId, historyId));
  }

  @Override public final void onChatChanged(ChatId chatId, HistoryId historyId) {
    EventBus.getDefault().post(new ChatHistoryIdList(chatId, historyId));
  }
}
