/*
 * Has the same three fields as ChatEntry: a chat id string, a phone number and a text, stored as
 * passed.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class ChatMessageRecord {

    public final String chatId;

    public final PhoneNumber number;

    public final String text;

    public ChatMessageRecord(String chatId, PhoneNumber number, String text) {
        this.chatId = chatId;
        this.number = number;
        this.text = text;
    }

}
