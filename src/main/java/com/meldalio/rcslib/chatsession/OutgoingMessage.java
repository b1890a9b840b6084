/*
 * Represents one chat for the messaging layer and treats it as connected only when its id matches
 * the chat that the dependencies report as active in the web session.
 */
package com.meldalio.rcslib.chatsession;

import timber.log.Timber;

import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class OutgoingMessage implements ChatClient {

	private final AppDependencies dependencies;
	private final ChatId chatId;

	public OutgoingMessage(AppDependencies dependencies, ChatId chatId) {
		this.dependencies = dependencies;
		this.chatId = chatId;

	}

	@Override public final boolean isConnected() {
		String currentActiveChat = dependencies.getActiveWebChat();
		// This value is read only for the log line below; web focus does not affect the result.
		boolean hasFocus = dependencies.hasWebFocus();

		Timber.v( "WebChatClientImpl: isAvailable(): {id: %1$s, currentChat(web): %2$s, hasFocus(web): %3$s}",
				getChatId(), currentActiveChat, hasFocus);

		// True only when the id is valid and its peer equals the value read from getActiveWebChat().
		return getChatId().isValid() && getChatId().peer.equals(currentActiveChat);
	}

	/**
	 * This logs on every call, including the repeated calls made from isConnected.
	 */
	@Override public final ChatId getChatId() {
		Timber.v("WebChatClientImpl: getChatId(): %1$s", chatId);
		return chatId;
	}
}
