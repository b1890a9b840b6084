package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * The chat id factory simplifies the creation of chat ids.
 * Considering different chat types are supported, the chat id serves as an identifier.
 */
public final class ChatIdFactory {

	/**
	 * Creates a chat id given the conversation type, the id value and the origin of the id.
	 *
	 * @param type     the type of the conversation type.
	 * @param value    the value of the id.
	 * @param idSource the source of the id
	 *
	 * @return returns the created chat id. The id may be invalid if the value parameters are invalid.
	 * - In case the conversation type cannot be recognized null is returned.
	 */
	@Nullable
	public static ChatId createChatId(@NonNull ConversationType type,
	                                  @NonNull String value,
	                                  int idSource) {
		// Each handled type passes idSource through. A type without a case returns null, so every
		// new ConversationType value needs a case here.
		switch (type) {
			case SINGLE_CHAT:
				return new ChatId(ConversationType.SINGLE_CHAT, value, idSource);
			case GROUP_CHAT:
				return new ChatId(ConversationType.GROUP_CHAT, value, idSource);
			case BROADCAST:
				return new ChatId(ConversationType.BROADCAST, value, idSource);
			case SPAM_BOX:
				return new ChatId(ConversationType.SPAM_BOX, value, idSource);
		}

		return null;

	}

	/**
	 * Creates a single chat id from a phone number.
	 * The value of the chat id is the phone number value.
	 *
	 * @param phoneNumber the phone-number that is the basis of the chat.
	 *
	 * @return returns a single chat id for the phone number.
	 */
	@NonNull
	public static ChatId fromPhoneNumber(@NonNull PhoneNumber phoneNumber) {
		return singleChatId(phoneNumber.getNumber());
	}

	/**
	 * Creates a chat id given a group chat value.
	 *
	 * @param value the value of the id.
	 *
	 * @return returns the created chat id.
	 */
	@NonNull
	public static ChatId groupChatId(@NonNull String value) {
		// These shortcuts use the two-argument ChatId constructor, so the id source is whatever
		// that constructor sets, not a caller-chosen value as in createChatId.
		return new ChatId(ConversationType.GROUP_CHAT, value);
	}

	/**
	 * Creates a chat id given a single chat value.
	 *
	 * @param value the value of the id.
	 *
	 * @return returns the created chat id.
	 */
	@NonNull
	public static ChatId singleChatId(@NonNull String value) {
		return new ChatId(ConversationType.SINGLE_CHAT, value);
	}

	/**
	 * Creates a chat id given a spam box chat value.
	 *
	 * @param value the value of the id.
	 *
	 * @return returns the created chat id.
	 */
	@NonNull
	public static ChatId spamBoxChatId(@NonNull String value) {
		return new ChatId(ConversationType.SPAM_BOX, value);
	}

	/**
	 * Creates a chat id given a broadcast chat value.
	 *
	 * @param value the value of the id.
	 *
	 * @return returns the created chat id.
	 */
	@NonNull
	public static ChatId broadcastChatId(@NonNull String value) {
		return new ChatId(ConversationType.BROADCAST, value);
	}
}
