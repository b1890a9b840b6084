/*
 * Sends chat messages through the RCS messaging APIs. A standalone text or a single attachment is
 * first stored through chatHistoryApi, then sent to the chat peer's parsed phone number. Its
 * history id is then looked up by the stored message id. Send failures are only logged, so callers
 * still get the history id of the stored message.
 */
package com.meldalio.joyn.messaging.chat.send;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;
import timber.log.Timber;

public final class MessageSender {

    private final MessagingApi2 messagingApi;
    private final MessagingApi3 chatHistoryApi;

    public MessageSender(MessagingApi2 messagingApi, MessagingApi3 chatHistoryApi) {
        Intrinsics.checkParameterIsNotNull(messagingApi, "messagingApi");
        Intrinsics.checkParameterIsNotNull(chatHistoryApi, "chatHistoryApi");
        this.messagingApi = messagingApi;
        this.chatHistoryApi = chatHistoryApi;
    }

    /**
     * Returns the history id even when parsing the peer or sending throws, because the message was
     * added to history before the try.
     */
    public final HistoryId sendText(ChatId chatId, String text) {
        Intrinsics.checkParameterIsNotNull(chatId, "chatId");
        Intrinsics.checkParameterIsNotNull(text, "text");
        String messageId = this.chatHistoryApi.addStandaloneMessage(chatId, text);
        try {
            PhoneNumber phoneNumber = PhoneNumber.parse(chatId.peer);
            Intrinsics.checkExpressionValueIsNotNull((Object) phoneNumber, "PhoneNumber.parse(chatId.peer)");
            // A null message id throws here, inside the try, so it too is only logged.
            Intrinsics.checkExpressionValueIsNotNull((Object) messageId, "this");
            MessagingApi2.sendStandaloneMessage(phoneNumber, messageId);
        } catch (Exception e) {
            Timber.i((Throwable) e, "Not possible send standalone text message.");
        }
        return this.chatHistoryApi.findHistoryIdByMessageId(messageId);
    }

    /**
     * Handles at most one text or one attachment. With texts ["hi"] and uris [u], only the text is
     * sent. With neither, the result is null. With two texts or two uris, a warning is logged and
     * null is returned.
     */
    public final HistoryId sendMessage(ChatId chatId, List<String> texts, List<? extends Uri> uris) {
        Intrinsics.checkParameterIsNotNull(chatId, "chatId");
        int size = texts != null ? texts.size() : 0;
        int size2 = uris != null ? uris.size() : 0;
        if (size <= 1 && size2 <= 1) {
            if (size == 1) {
                String text = texts.get(0);
                // A null element is rejected with a NullPointerException instead of being sent.
                if (text == null) {
                    Intrinsics.throwNpe();
                }
                return sendText(chatId, text);
            } else if (size2 != 1) {
                return null;
            } else {
                Uri uri = uris.get(0);
                if (uri == null) {
                    Intrinsics.throwNpe();
                }
                // The attachment is added to history first; its message id drives both the send
                // and the returned history id.
                String messageId = this.chatHistoryApi.addStandaloneMultimedia(chatId, uri);
                try {
                    PhoneNumber phoneNumber = PhoneNumber.parse(chatId.peer);
                    Intrinsics.checkExpressionValueIsNotNull((Object) phoneNumber, "PhoneNumber.parse(chatId.peer)");
                    Intrinsics.checkExpressionValueIsNotNull((Object) messageId, "this");
                    MessagingApi2.sendStandaloneMessage(phoneNumber, messageId);
                } catch (Exception e) {
                    Timber.i((Throwable) e, "Not possible send standalone text message.");
                }
                return this.chatHistoryApi.findHistoryIdByMessageId(messageId);
            }
        } else {
            Timber.w("Send multimedia not supported");
            return null;
        }
    }
}
