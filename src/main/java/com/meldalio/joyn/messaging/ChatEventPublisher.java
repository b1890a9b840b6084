/*
 * Turns chat state callbacks into events on the default EventBus, so subscribers pick the kind of
 * change by the event class. Plain changes and timed mutes both post ChatRef, while mute and
 * unmute each post their own holder class.
 */
package com.meldalio.joyn.messaging;

import com.meldalio.joyn.messaging.chat.ChatRef;
import com.meldalio.joyn.messaging.chat.ChatIdHolder;
import com.meldalio.joyn.messaging.chat.ChatIdWrapper;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import org.greenrobot.eventbus.EventBus;

final class ChatEventPublisher implements MessagingApi.ChatStateCallbacks {
  final MessagingModule module;

  ChatEventPublisher(MessagingModule module) {
    this.module = module;
  }

  @Override public final void onChatChanged(ChatId chatId) {
    // A plain change fills the time slot of ChatRef with 0.
    EventBus.getDefault().post(new ChatRef(chatId, 0L));
  }

  /**
   * Changes and timed mutes share the ChatRef type; only a timed mute carries its time.
   */
  @Override public final void onChatMutedFor(ChatId chatId, long timeout) {
    EventBus.getDefault().post(new ChatRef(chatId, timeout));
  }

  @Override public final void onChatMuted(ChatId chatId) {
    EventBus.getDefault().post(new ChatIdHolder(chatId));
  }

  @Override public final void onChatUnmuted(ChatId chatId) {
    // Only unmute is posted sticky, so the latest ChatIdWrapper stays on the bus and also reaches
    // subscribers that register afterwards, while the other events reach only current subscribers.
    EventBus.getDefault().postSticky(new ChatIdWrapper(chatId));
  }
}
