package com.meldalio.rcslib.core.transfer;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Incoming chat session invitation. A 1-1 invitation carries its first message and the
 * store-and-forward flag; a group invitation its subject and the session it replaces, if any.
 */
public final class ChatInvitationEvent {

    public final ChatId chatId;

    public final PhoneNumber contact;

    public final String displayName;

    public final String sessionId;

    public final boolean autoAccept;

    public final String replacedSessionId;

    public final InstantMessage firstMessage;

    public final String subject;

    public final boolean storeAndForward;

    public ChatInvitationEvent(ChatId chatId, PhoneNumber contact, String displayName, String sessionId,
            boolean autoAccept, String replacedSessionId, InstantMessage firstMessage, String subject,
            boolean storeAndForward) {
        this.chatId = chatId;
        this.contact = contact;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.autoAccept = autoAccept;
        this.replacedSessionId = replacedSessionId;
        this.firstMessage = firstMessage;
        this.subject = subject;
        this.storeAndForward = storeAndForward;
    }
}
