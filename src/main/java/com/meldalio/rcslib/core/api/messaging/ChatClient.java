/*
 * Minimal view of a chat endpoint: its ChatId and whether it is connected.
 */
package com.meldalio.rcslib.core.api.messaging;

public interface ChatClient {
   ChatId getChatId();

   boolean isConnected();
}
