package com.meldalio.joyn.automotive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.notifications.NotificationHelper;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import timber.log.Timber;

/**
 * Builds the car extension of a chat notification: the chat's unread messages as one unread
 * conversation, with the read and reply actions that CarActionReceiver handles.
 */
public final class CarNotificationBuilder {

    public static final CarNotificationBuilder INSTANCE = new CarNotificationBuilder();

    /**
     * Must match the key read in CarActionReceiver, or replies arrive as null and are dropped.
     */
    private static final String KEY_REMOTE_REPLY = "remoteReply";

    private CarNotificationBuilder() {
    }

    public static NotificationCompat.CarExtender createCarExtender(Context context, ChatId chatId) {
        Timber.d("Extending notification for car, chatId=%s", chatId);

        String name = chatId.isGroupChat()
                ? NotificationHelper.getChatTitle(context, chatId)
                : NotificationHelper.getContactName(chatId.peer);

        // The chat's new messages, oldest first, as the car reads them out in order.
        List<ChatMessage> messages = new ArrayList<>();
        for (ChatMessage message : RcsApplication.getRcsComponent().getGroupChatApi().getNewMessages()) {
            if (chatId.equals(message.getChatId())) {
                messages.add(message);
            }
        }
        messages = CollectionsKt.sortedWith((Iterable) messages, (Comparator) new MessageTimeComparator());

        // Each chat gets its own request code, so the pending intents of two chats don't replace
        // each other's chat id extra.
        PendingIntent readIntent = PendingIntent.getBroadcast(context, chatId.hashCode(),
                inPackage(context, CarActionIntents.createReadIntent(chatId)), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, chatId.hashCode(),
                inPackage(context, CarActionIntents.createReplyIntent(chatId)), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REMOTE_REPLY)
                .setLabel(context.getString(R.string.wear_notification_action_reply, name))
                .build();

        NotificationCompat.CarExtender.UnreadConversation.Builder conversation =
                new NotificationCompat.CarExtender.UnreadConversation.Builder(name)
                        .setReadPendingIntent(readIntent)
                        .setReplyAction(replyIntent, remoteInput);
        for (ChatMessage message : messages) {
            conversation.addMessage(NotificationHelper.getMessagePreview(context, message));
            conversation.setLatestTimestamp(message.getLocalTimestamp());
        }

        return new NotificationCompat.CarExtender().setUnreadConversation(conversation.build());
    }

    /**
     * The receiver is declared in the manifest: the broadcast names this package to reach it.
     */
    private static Intent inPackage(Context context, Intent intent) {
        return intent.setPackage(context.getPackageName());
    }

}
