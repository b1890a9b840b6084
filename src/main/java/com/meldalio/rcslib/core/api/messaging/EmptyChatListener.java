/*
 * Gives an empty body to each ChatEventListener callback overridden here, so a subclass overrides
 * only the chat events it cares about and silently ignores the rest. Every callback names its chat
 * by ChatId, and every callback except onChatInfoUpdated also carries the session id string.
 */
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
	 * Overriding methods need not call super, since every body in this class does nothing.
	 */
	@Override
	public void onChatInfoUpdated(ChatId chatId) {
	}

	@Override
	public void onChatStarted(ChatId chatId, String sessionId) {
	}

	@Override
	public void onChatAborted(ChatId chatId, String sessionId, int reason) {
	}

	/**
	 * The error code and both group flags are dropped unless a subclass overrides this.
	 */
	@Override
	public void onChatError(ChatId chatId, String sessionId, int errorCode, boolean restartedGroupChat, boolean groupChat) {
	}

	@Override
	public void onMessageReceived(ChatId chatId, String sessionId, InstantMessage message) {
	}

	@Override
	public void onGeolocReceived(ChatId chatId, String sessionId, GeolocMessage geoloc) {
	}

	@Override
	public void onConferenceEvent(ChatId chatId, String sessionId, PhoneNumber contact, String alias, String state) {
	}

	@Override
	public void onParticipantStateChanged(ChatId chatId, String sessionId, PhoneNumber contact, boolean composing) {
	}

	/**
	 * The delivery status arrives as a plain string, and the default drops it.
	 */
	@Override
	public void onMessageDeliveryStatus(ChatId chatId, String sessionId, String messageId, String status, PhoneNumber contact) {
	}

	@Override
	public void onParticipantsAdded(ChatId chatId, String sessionId, List<PhoneNumber> participants) {
	}

	@Override
	public void onAddParticipantsFailed(ChatId chatId, String sessionId, List<PhoneNumber> participants, String reason) {
	}

	@Override
	public void onChatTerminatedByRemote(ChatId chatId, String sessionId) {
	}
}
