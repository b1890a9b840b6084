/*
 * Chat event for an incoming file transfer invitation, holding the sender's number and whether the
 * invitation came through SMS fallback; both are fixed when the event is built.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class FileTransferInvitation extends ChatEvent {

    private final PhoneNumber originator;

    private final boolean smsFallback;

    public FileTransferInvitation(ChatId chatId, PhoneNumber originator, boolean smsFallback) {
        super(chatId);
        this.originator = originator;
        this.smsFallback = smsFallback;
    }

    public PhoneNumber getOriginator() {
        return this.originator;
    }

    public boolean isSmsFallback() {
        return smsFallback;
    }

}
