/*
 * Builds the two broadcast intents a car messaging notification fires for one chat: one sends a
 * typed reply and the other marks the chat read. Both put the ChatId under the extra key that
 * CarActionReceiver reads back.
 */
package com.meldalio.joyn.automotive;

import android.content.Intent;
import android.os.Parcelable;

import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class CarActionIntents {

    public static final CarActionIntents INSTANCE = new CarActionIntents();

    private CarActionIntents() {
    }

    public static Intent createReplyIntent(ChatId chatId) {
        Intent intent = new Intent("com.meldalio.joyn.automotive.action.ACTION_CHAT_REPLY");
        // This flag lets the broadcast reach the app even while its package is in the stopped
        // state, which would otherwise block delivery.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("com.meldalio.joyn.automotive.extra.CHAT_ID", (Parcelable) chatId);
        return intent;
    }

    public static Intent createReadIntent(ChatId chatId) {
        Intent intent = new Intent("com.meldalio.joyn.automotive.action.ACTION_CHAT_READ");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("com.meldalio.joyn.automotive.extra.CHAT_ID", (Parcelable) chatId);
        return intent;
    }

}
