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
    boolean isLoggedIn();

    @NonNull
    AccountController getAccountController();

    @NonNull
    ChatController getChatController();

    @NonNull
    MessagingApi getChats();

    @NonNull
    CapabilityManager getAccounts();

    @NonNull
    ContactsApi2 getContacts();

	@NonNull
    ChatHistory getChatHistory();

    @NonNull
    Context getContext();

    boolean isDebugBuild();

    String getVendorName();

    boolean isOnline();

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

        boolean isConnected();

        boolean isStopped();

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
        void sendMessage(OutgoingMessage message);

        void markAsRead(ChatId chatId);
        void markReadUntil(ChatId chatId, long receiptDate);
        void markHistoryRead(ChatId chatId, HistoryId historyId);

        void setSubject(ChatId groupChatId, String newSubject);

        void addParticipants(ChatId chatId, String[] strings);

        void addParticipantsWithReason(ChatId chatId, String[] contacts, String reason);

        /**
         * Returns the id of the new entry, for use with the HistoryId methods below.
         */
        HistoryId appendHistory(ChatId chatId, String rmCh);

        void deleteMessage(OutgoingMessage outgoingMessage);

        void deleteChat(ChatId chatId);
        void deleteHistoryEntry(ChatId chatId, HistoryId historyId);

        void archiveChat(ChatId chatId);
        void archiveHistoryEntry(ChatId chatId, HistoryId historyId);

        void renameChat(ChatId chatId, String newSubject);
    }

    /**
     * Both methods return messages for one chat; the second takes a long cut-off.
     */
    interface ChatHistory {
        List<ChatMessage> getMessages(ChatId chatId);

        List<ChatMessage> getMessagesSince(ChatId chatId, long whenReceipted);
    }
}
