package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

/**
 * Callbacks for chat events. Each one passes the ChatId and the session id first, so a single
 * listener can tell chats apart.
 */
public interface ChatEventListener {
    /** The session's information, such as the group's subject or picture, changed. */
    void onChatInfoUpdated(ChatId chatId);

    /** The session started. */
    void onChatStarted(ChatId chatId, String sessionId);

    /** The session was aborted for the reason given. */
    void onChatAborted(ChatId chatId, String sessionId, int reason);

    /**
     * The session failed with the error code given.
     *
     * @param restartedGroupChat whether the session was a restarted group chat
     * @param groupChat whether the session is a group chat
     */
    void onChatError(ChatId chatId, String sessionId, int errorCode, boolean restartedGroupChat,
            boolean groupChat);

    void onMessageReceived(ChatId chatId, String sessionId, InstantMessage message);

    /** A geolocation was received in the session. */
    void onGeolocReceived(ChatId chatId, String sessionId, GeolocMessage geoloc);

    /** A conference event: the participant's state, such as "connected" or "departed". */
    void onConferenceEvent(ChatId chatId, String sessionId, PhoneNumber contact, String alias, String state);

    /** The participant started or stopped composing. */
    void onParticipantStateChanged(ChatId chatId, String sessionId, PhoneNumber contact, boolean composing);

    /** The delivery status of a message sent in the session. */
    void onMessageDeliveryStatus(ChatId chatId, String sessionId, String messageId, String status, PhoneNumber contact);

    /** Participants were added to the session. */
    void onParticipantsAdded(ChatId chatId, String sessionId, List<PhoneNumber> participants);

    /** Adding participants to the session failed for the reason given. */
    void onAddParticipantsFailed(ChatId chatId, String sessionId, List<PhoneNumber> participants, String reason);

    /** The remote side terminated the session. */
    void onChatTerminatedByRemote(ChatId chatId, String sessionId);
}
