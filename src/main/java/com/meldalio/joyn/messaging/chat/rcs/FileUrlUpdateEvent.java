/*
 * Immutable event that the controller posts once a file URL update resolves to a valid chat. It
 * carries the history entry and the new URL, with the chat ID kept by ChatEvent.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Used to notify the application about a file URL update.
 *
 */
public final class FileUrlUpdateEvent extends ChatEvent {

  // @formatter:off
  private final HistoryId historyId;
  /**
   * Filled from the chat message's content when the controller posts it.
   */
  private final String url;
  // @formatter:on

  public FileUrlUpdateEvent(ChatId chatId, HistoryId historyId, String url) {
    super(chatId);
    this.historyId = historyId;
    this.url = url;
  }

  public final HistoryId getHistoryId() {
    return historyId;
  }

  public final String getUrl() {
    return url;
  }
}
