/*
 * Filters messages for the shared-media list built in SharedMediaLoader. It returns true for
 * messages with non-empty content, but a sticker passes only when its content parses as a
 * geolocation, which ChatMessageToDetailsMapper relies on.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ChatMessageTextFilter extends Lambda implements Function1 {
    public static final ChatMessageTextFilter INSTANCE = new ChatMessageTextFilter();

    ChatMessageTextFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage message = (ChatMessage)obj;
        Intrinsics.checkExpressionValueIsNotNull(message, "it");
        String content = message.getContent();
        return content != null && content.length() > 0 && (!message.isSticker() || GeolocParser.parse(message.getContent()) != null);
    }
}
