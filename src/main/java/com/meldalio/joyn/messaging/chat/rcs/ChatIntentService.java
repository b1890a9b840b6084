/*
 * Turns a user's accept or decline answer to a notification into background work. The two static
 * factories build explicit intents that carry a chat id, a history id and an accepted flag under
 * one of two action strings. enqueue hands those intents to the JobIntentService queue, and
 * onHandleWork reads the same extras back, cancels the matching notification and passes the answer
 * to the chat manager. The extra keys and action strings must stay identical between the factories
 * and the handler.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.jobs.JobIds;
import timber.log.Timber;

/**
 * Handles the user's answers to file transfer and SMS fallback requests in the background.
 */
public class ChatIntentService extends JobIntentService {

    /**
     * One fixed job id for every enqueue, because JobIntentService expects the same id each time
     * work is queued for this class.
     */
    private static final int JOB_ID =JobIds.create(3, 1);

    public static Intent createSmsFallbackAuthIntent(Context context, ChatId chatId, HistoryId historyId, boolean accepted) {
        Intent intent = new Intent(context, ChatIntentService.class);
        intent.setAction("com.meldalio.joyn.messaging.rcs.action.SMS_FALLBACK_AUTH");
        intent.putExtra("chatId", chatId);
        intent.putExtra("historyId", historyId);
        intent.putExtra("accepted", accepted);

        return intent;
    }

    /**
     * The smsfallback flag later decides whether the answer goes to respondToSmsFallbackTransfer
     * or respondToFileTransfer.
     */
    public static Intent createFileAcceptanceIntent(Context context, ChatId chatId, HistoryId historyId, boolean accepted, boolean smsfallback) {
        Intent intent = new Intent(context, ChatIntentService.class);
        intent.setAction("com.meldalio.joyn.messaging.rcs.action.FILE_ACCEPTANCE");
        intent.putExtra("chatId", chatId);
        intent.putExtra("historyId", historyId);
        intent.putExtra("accepted", accepted);
        intent.putExtra("isSmsFallback", smsfallback);
        return intent;
    }

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, ChatIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        Timber.v("Handle intent: %s", intent);

        // Compared without case; a null action matches neither branch, so the work is dropped
        // without any effect.
        if ("com.meldalio.joyn.messaging.rcs.action.FILE_ACCEPTANCE".equalsIgnoreCase(action)) {
            ChatId chatId = intent.getParcelableExtra("chatId");
            HistoryId historyId = intent.getParcelableExtra("historyId");
            // A missing extra reads as false, so the answer is treated as a decline.
            boolean accepted = intent.getBooleanExtra("accepted", false);
            boolean smsfallback = intent.getBooleanExtra("isSmsFallback", false);
            // The notification is cancelled before the answer is sent, whichever transfer path
            // follows.
            RcsApplication.getRcsComponent().getNotificationsManager().cancelChatNotification(historyId, chatId);

            if (smsfallback) {
                RcsApplication.getRcsComponent().getChatManager().respondToSmsFallbackTransfer(chatId, historyId, accepted);
            } else {
                RcsApplication.getRcsComponent().getChatManager().respondToFileTransfer(chatId, historyId, accepted);
            }

        } else if ("com.meldalio.joyn.messaging.rcs.action.SMS_FALLBACK_AUTH".equalsIgnoreCase(action)) {
            ChatId chatId = intent.getParcelableExtra("chatId");
            HistoryId historyId = intent.getParcelableExtra("historyId");
            boolean accepted = intent.getBooleanExtra("accepted", false);
            // Only the history id is passed here, while the file branch cancels by history id and
            // chat id.
            RcsApplication.getRcsComponent().getNotificationsManager().cancelSmsFallbackAuthNotification(historyId);
            RcsApplication.getRcsComponent().getChatManager().sendSmsFallback(chatId, historyId, accepted);
        }
    }
}
