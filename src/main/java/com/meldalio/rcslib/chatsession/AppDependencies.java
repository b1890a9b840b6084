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
     * The names don't tell what the web access asks of each; the comments do.
     */
    interface ChatController {
        /** Registers the chat open in the web client as a client of that chat. */
        void sendMessage(OutgoingMessage message);

        /** Tells the chat that the web user started typing. */
        void markAsRead(ChatId chatId);
        /** The chat's messages up to the time were displayed on the web. */
        void markReadUntil(ChatId chatId, long receiptDate);
        /** Accepts the received file transfer of the entry. */
        void markHistoryRead(ChatId chatId, HistoryId historyId);

        /** Sends the queued chat message with this message id. */
        void setSubject(ChatId groupChatId, String newSubject);

        void addParticipants(ChatId chatId, String[] strings);

        /** Starts the group chat with the participants and the subject. */
        void addParticipantsWithReason(ChatId chatId, String[] contacts, String reason);

        /**
         * Sends the text as an SMS; returns the id of the new entry.
         */
        HistoryId appendHistory(ChatId chatId, String rmCh);

        /** Unregisters the chat the web client had open. */
        void deleteMessage(OutgoingMessage outgoingMessage);

        /** Tells the chat that the web user stopped typing. */
        void deleteChat(ChatId chatId);
        /** Cancels the file transfer of the entry. */
        void deleteHistoryEntry(ChatId chatId, HistoryId historyId);

        /** Leaves the group chat. */
        void archiveChat(ChatId chatId);
        /** Resumes the file transfer of the entry. */
        void archiveHistoryEntry(ChatId chatId, HistoryId historyId);

        /** Sends the queued file transfer with this message id. */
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
