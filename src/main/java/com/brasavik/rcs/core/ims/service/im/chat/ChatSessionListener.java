package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;

import java.util.List;

/**
 * Events of a chat session: messages, locations, reports, is-composing, participants and errors.
 */
public interface ChatSessionListener extends ImsSessionListener {

	/**
	 * New text message received
	 */
	void handleReceiveMessage(InstantMessage msg);

	/**
	 * New location received
	 */
	void handleReceiveGeoloc(GeolocMessage geoloc);

	/**
	 * The remote started or stopped composing
	 *
	 * @param contact Remote contact
	 * @param status true while composing
	 */
	void handleIsComposingEvent(String contact, boolean status);

	/**
	 * New delivery status of a sent message
	 *
	 * @param msgId Message ID
	 * @param status Status, for example "delivered" or "displayed"
	 * @param contact Contact that reported it
	 */
	void handleMessageDeliveryStatus(String msgId, String status, String contact);

	/**
	 * A participant state changed in a group chat
	 *
	 * @param contact Participant
	 * @param contactDisplayname Display name of the participant
	 * @param state New state, for example "connected" or "disconnected"
	 */
	void handleConferenceEvent(String contact, String contactDisplayname, String state);

	void handleAddParticipantSuccessful(String contact);

	void handleAddParticipantSuccessful(List<String> contacts);

	void handleAddParticipantFailed(String contact, String reason);

	void handleAddParticipantFailed(List<String> contacts, String reason);

	/**
	 * Subject or icon of the chat changed
	 */
	void handleSessionInfoUpdate();

	/**
	 * Chat error
	 */
	void handleImError(ChatError error);
}
