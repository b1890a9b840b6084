package com.meldalio.rcslib.chatsession;

import android.content.Context;
import android.support.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Interface for accessing parts of the app's functionality
 */
public interface AppDependencies {
    boolean isDefaultDialer();

    @NonNull
    AccountController getAccountController();

    @NonNull
    ChatController getChatController();

    @NonNull
    MessagingApi getChats();

    @NonNull
    CapabilityManager getCapabilityManager();

    @NonNull
    ContactsApi2 getContacts();

	@NonNull
    ChatHistory getChatHistory();

    @NonNull
    Context getContext();

    boolean isDebugBuild();

    String getActiveWebChat();

    boolean hasWebFocus();

    /**
     * A shared scheduler; callers get it rather than creating their own threads.
     */
    @NonNull
    ScheduledThreadPoolExecutor getScheduler();

    @NonNull
    Picasso getPicasso();

    @NonNull
    MessagingApi3 getMessaging();

    @NonNull
    ContactBlockingManager getContactDirectory();

    /**
     * Account state and the phone calls placed for the web client.
     */
    interface AccountController {
        /**
         * Ends the current phone call.
         */
        void hangUp();

        /**
         * Whether the current phone call is connected.
         */
        boolean isConnected();

        /**
         * Whether the current phone call is an incoming one still ringing.
         */
        boolean isRinging();

        /**
         * Places a phone call to the number; returns whether it was started.
         */
        boolean startCall(String number);

        boolean isInCallWith(String number);
    }

    /**
     * Chat-level commands; chats are addressed by ChatId, single entries by ChatId plus HistoryId.
     */
    interface ChatController {
        /** Registers the chat open in the web client as a client of that chat. */
        void registerClient(OutgoingMessage message);

        /** Tells the chat that the web user started typing. */
        void startTyping(ChatId chatId);
        /** The chat's messages up to the time were displayed on the web. */
        void markReadUntil(ChatId chatId, long receiptDate);
        /** Accepts the received file transfer of the entry. */
        void acceptFileTransfer(ChatId chatId, HistoryId historyId);

        /** Sends the queued chat message with this message id. */
        void sendQueuedMessage(ChatId chatId, String messageId);

        void addParticipants(ChatId chatId, String[] strings);

        /** Starts the group chat with the participants and the subject. */
        void startGroupChat(ChatId chatId, String[] participants, String subject);

        /**
         * Sends the text as an SMS; returns the id of the new entry.
         */
        HistoryId sendSms(ChatId chatId, String text);

        /** Unregisters the chat the web client had open. */
        void unregisterClient(OutgoingMessage outgoingMessage);

        /** Tells the chat that the web user stopped typing. */
        void stopTyping(ChatId chatId);
        /** Cancels the file transfer of the entry. */
        void cancelFileTransfer(ChatId chatId, HistoryId historyId);

        /** Leaves the group chat. */
        void leaveGroupChat(ChatId chatId);
        /** Resumes the file transfer of the entry. */
        void resumeFileTransfer(ChatId chatId, HistoryId historyId);

        /** Sends the queued file transfer with this message id. */
        void sendQueuedFileTransfer(ChatId chatId, String messageId);
    }

    /**
     * Both methods return messages for one chat; the second takes a long cut-off.
     */
    interface ChatHistory {
        List<ChatMessage> getMessages(ChatId chatId);

        List<ChatMessage> getMessagesSince(ChatId chatId, long whenReceipted);
    }
}
