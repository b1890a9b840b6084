/*
 * Holds a chat id string, a phone number and a text in final fields, in constructor order and
 * unchecked.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class ChatEntry {

    public final String chatId;

    public final PhoneNumber number;

    public final String text;

    public ChatEntry(String chatId, PhoneNumber number, String text) {
        this.chatId = chatId;
        this.number = number;
        this.text = text;
    }

}
