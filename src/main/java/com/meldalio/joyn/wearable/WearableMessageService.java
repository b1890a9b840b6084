/*
 * Sends a text reply typed on a wearable to a one-to-one chat, a group chat or over SMS.
 * WearableNotifications puts one of the three intents built here behind a notification action, and
 * enqueueSendWork queues such an intent as JobIntentService work. onHandleWork reads the recipient
 * from the intent's joyn: data URI and the text from the RemoteInput results stored under
 * KEY_REMOTE_REPLY. Chat replies are added to history and handed to the chat manager by
 * recordSentMessage. SMS replies go to AlternativeMessagingManager with a SendResultCallback that
 * does the follow-up work.
 */
package com.meldalio.joyn.wearable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.jobs.JobIds;
import timber.log.Timber;

/**
 * Background service to handle send requests that originate from wearable device.
 */
public class WearableMessageService extends JobIntentService {

    private static final String ACTION_SEND_SINGLE = "com.meldalio.joyn.wearable.SEND_SINGLE";
    private static final String ACTION_SEND_GROUP = "com.meldalio.joyn.wearable.SEND_GROUP";
    private static final String ACTION_SEND_SMS = "com.meldalio.joyn.wearable.SEND_SMS";
    /**
     * Every enqueue uses this one job id, so all sends share the same JobIntentService work queue.
     */
    private static final int JOB_ID = JobIds.create(3, 4);

    /**
     * Package-private so the generated members injector can assign it; it is filled during
     * construction through the component's inject call.
     */
    AlternativeMessagingManager messagingManager;

    public WearableMessageService() {
        RcsApplication.getRcsComponent().inject(this);
    }

    public static Intent createSendSingleIntent(Context context, String msisdn) {
        Intent intent = new Intent(context, WearableMessageService.class);
        intent.setAction(ACTION_SEND_SINGLE);
        intent.setData(toJoynUri(msisdn));
        return intent;
    }

    public static Intent createSendGroupIntent(Context context, String groupId) {
        Intent intent = new Intent(context, WearableMessageService.class);
        intent.setAction(ACTION_SEND_GROUP);
        intent.setData(toJoynUri(groupId));
        return intent;
    }

    public static Intent createSendSmsIntent(Context context, String msisdn) {
        Intent intent = new Intent(context, WearableMessageService.class);
        intent.setAction(ACTION_SEND_SMS);
        intent.setData(toJoynUri(msisdn));
        return intent;
    }

    /**
     * The id is percent-encoded so characters such as '+' survive: "+123" becomes "joyn:%2B123",
     * and extractRecipient's getSchemeSpecificPart decodes it back to "+123".
     */
    private static Uri toJoynUri(String groupId) {
        return Uri.parse("joyn:" + Uri.encode(groupId));
    }

    /**
     * Returns null when the intent carries no RemoteInput results or no entry under
     * KEY_REMOTE_REPLY; onHandleWork treats null the same as empty text.
     */
    private static String extractReplyText(Intent data) {
        Bundle bundle = RemoteInput.getResultsFromIntent(data);
        if (bundle != null) {
            CharSequence chs = bundle.getCharSequence(WearableNotifications.KEY_REMOTE_REPLY);
            if (chs != null) {
                return chs.toString();
            }
        }
        return null;
    }

    /**
     * Null when the intent has no data URI, which onHandleWork then rejects as an empty recipient.
     */
    private static String extractRecipient(Uri uri) {
        return uri == null ? null : uri.getSchemeSpecificPart();
    }

    public static void enqueueSendWork(Context context, Intent data) {
        enqueueWork(context, WearableMessageService.class, JOB_ID, data);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Timber.d("Handle new intent: %s", intent);
        String action = intent.getAction();
        String text;
        ChatId chatId;
        // A null action matches none of the constants and ends in the unsupported branch, doing
        // nothing.
        if (ACTION_SEND_SINGLE.equals(action)) {
            String msisdn = extractRecipient(intent.getData());
            text = extractReplyText(intent);
            Timber.d("Received send single message request to: %s, message=%s", msisdn, text);

            // Requests with no recipient or no text are dropped silently, leaving only the log
            // line above.
            if (TextUtils.isEmpty(msisdn)) {
                return;
            }

            if (TextUtils.isEmpty(text)) {
                return;
            }

            chatId = ChatIdFactory.singleChatId(msisdn);

        } else if (ACTION_SEND_GROUP.equals(action)) {
            String chatIdPeer = extractRecipient(intent.getData());
            text = extractReplyText(intent);
            Timber.d("Received send group message request to: %s, message=%s", chatIdPeer, text);
            if (TextUtils.isEmpty(chatIdPeer)) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                return;
            }
            chatId = ChatIdFactory.groupChatId(chatIdPeer);
        } else if (ACTION_SEND_SMS.equals(action)) {
            String msisdn = extractRecipient(intent.getData());
            text = extractReplyText(intent);
            Timber.d("Received send single message request to: %s, message=%s", msisdn, text);

            if (TextUtils.isEmpty(msisdn)) {
                return;
            }

            if (TextUtils.isEmpty(text)) {
                return;
            }
            ChatId smsChatId = ChatIdFactory.singleChatId(msisdn);
            messagingManager.sendText(msisdn, text, new SendResultCallback(this, smsChatId));
            return;
        } else {
            // unsupported action
            return;
        }

        // The reply is stored in the history; its message id then goes to the chat manager to be
        // sent, the chat is marked read up to now and the chat notifications refresh.
        recordSentMessage(chatId,
                RcsApplication.getRcsComponent().getGroupChatApi().addMessage(chatId, text, new PhoneNumber[0]));
    }

    /**
     * Minimal ChatClient naming the chat that the chat manager calls act on; it reports itself as
     * connected unconditionally.
     */
    final class ReplyTarget implements ChatClient {
        private ChatId chatId;

        ReplyTarget(ChatId chatId) {
            this.chatId = chatId;
        }

        @Override
        public final ChatId getChatId() {
            return chatId;
        }

        @Override
        public final boolean isConnected() {
            return true;
        }
    }

    /**
     * The send and the read mark go to the chat manager before the notifications update.
     */
    private void recordSentMessage(ChatId chatId, String messageId) {
        ReplyTarget target = new ReplyTarget(chatId);

        RcsApplication.getRcsComponent().getChatManager().sendReply(target, messageId);
        RcsApplication.getRcsComponent().getChatManager().updateClientTimestamp(target, System.currentTimeMillis());

        RcsApplication.getRcsComponent().getNotificationsManager().updateMessagesNotification();
    }

}
