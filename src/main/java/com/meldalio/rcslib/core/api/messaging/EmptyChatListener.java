package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

/**
 * Empty implementations of the ChatEventListener.
 *
 * Extend this class when you are not interested in all the events that input the chat listener
 */
public class EmptyChatListener implements ChatEventListener {
	/**
	 * Every callback does nothing, so a subclass that skips an override ignores that event without
	 * any sign. Override only the events you handle.
	 */
	@Override
	public void onChatClosed(ChatId chatId) {
	}

	@Override
	public void onChatUpdated(ChatId chatId, String sessionId) {
	}

	@Override
	public void onChatStatusChanged(ChatId chatId, String sessionId, int status) {
	}

	@Override
	public void onMessageStatusChanged(ChatId chatId, String walId, int status, boolean wasDisposition, boolean service) {
	}

	@Override
	public void onMessageReceived(ChatId chatId, String sessionId, InstantMessage message) {
	}

	@Override
	public void onGeolocReceived(ChatId chatId, String sessionId, GeolocMessage geoloc) {
	}

	@Override
	public void onMessageFailed(ChatId chatId, String sessionId, PhoneNumber contact, String walId, String reasonCode) {
	}

	@Override
	public void onParticipantStateChanged(ChatId chatId, String sessionId, PhoneNumber contact, boolean status) {
	}

	@Override
	public void onRemoteInvite(ChatId chatId, String sessionId, String displayName, String walId, PhoneNumber contact) {
	}

	@Override
	public void onParticipantsChanged(ChatId chatId, String sessionId, List<PhoneNumber> participants) {
	}

	@Override
	public void onParticipantsAdded(ChatId chatId, String sessionId, List<PhoneNumber> participants, String displayName) {
	}

	@Override
	public void onSubjectChanged(ChatId chatId, String subject) {
	}
}
