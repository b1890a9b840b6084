package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

/**
 * Callbacks for chat events. Each one passes the ChatId and a contact id first, so a single
 * listener can tell chats apart.
 */
public interface ChatEventListener {
    void onChatReady(ChatId chatId);

    void onStatusChanged( ChatId chatId, String contactId, int status, boolean success, boolean waiting);

    void onFileInvitation( ChatId chatId, String contactId, PhoneNumber phoneNumber, String origin, String content);

    void onParticipantsUpdated( ChatId chatId, String contactId, List<PhoneNumber> participants, String reason);

    void onComposingChanged( ChatId chatId, String contactId, PhoneNumber contact, boolean composing);

    void onMessageReceived(ChatId chatId, String contactId, InstantMessage instantMessage);

    void onContactChanged(ChatId chatId, String contactId);

    void onErrorOccurred( ChatId chatId, String contactId, int error);

    void onChatClosed( ChatId chatId, String contactId);

    void onParticipantsAdded( ChatId chatId, String contactId, List<PhoneNumber> participants);

    /**
     * Gives the MIME type and content id of the failed message along with the contact's number.
     */
    void onMessageFailed( ChatId chatId, String contactId, String mimeType, String contentId, PhoneNumber contact);
}
