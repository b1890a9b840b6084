package com.meldalio.joyn.messaging.chat.ui;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Maps a history entry to the chat item shown for it.
 */
public interface ChatItemLookup {
    /**
     * Looks up the chat item for the provided history id.
     * @param historyId id of the history entry to look up
     */
    ChatItem getChatItem(HistoryId historyId);
}
