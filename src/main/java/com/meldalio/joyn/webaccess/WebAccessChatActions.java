package com.meldalio.joyn.webaccess;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.chatsession.OutgoingMessage;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Forwards every call to the app's chat controller, fetched from RcsApplication each time, so the
 * current controller is always the one used.
 */
final class WebAccessChatActions implements AppDependencies.ChatController {

    private final WebAccessModule owner;

    WebAccessChatActions(WebAccessModule owner) { this.owner = owner; }

    @Override
    public final void sendMessage(OutgoingMessage outgoingMessage) {
        RcsApplication.getRcsComponent().getChatManager().setChatInForeground(outgoingMessage.getChatId(), true);
    }

    @Override
    public final void markAsRead(ChatId chatId) {
        RcsApplication.getRcsComponent().getChatManager().sendComposing(new SingleChatInfo(chatId), true);
    }

    @Override
    public final void markReadUntil(ChatId chatId, long timestamp) {
        // The app controller takes a SingleChatInfo here, so the id is wrapped. setSubject and
        // renameChat do the same.
        RcsApplication.getRcsComponent().getChatManager().markAsRead(
                new SingleChatInfo(chatId), timestamp);
    }

    @Override
    public final void markHistoryRead(ChatId chatId, HistoryId historyId) {
        RcsApplication.getRcsComponent().getChatManager().respondToFileTransfer(
                chatId, historyId, true);
    }

    @Override
    public final void setSubject(ChatId chatId, String subject) {
        RcsApplication.getRcsComponent().getChatManager().sendMessage(
                new SingleChatInfo(chatId), subject);
    }

    @Override
    public final void addParticipants(ChatId chatId, String[] numbers) {
        RcsApplication.getRcsComponent().getChatManager()
                .addParticipants(chatId, numbers);
    }

    @Override
    public final void addParticipantsWithReason(ChatId chatId, String[] strings, String reason) {
        RcsApplication.getRcsComponent().getChatManager()
                .startGroupChat(strings, reason);
    }

    @Override
    public final HistoryId appendHistory(ChatId chatId, String text) {
        // Unlike the other methods, this goes to the SMS processor and passes only the peer, so
        // the chat is identified by its peer alone. A null chatId throws NullPointerException here.
        return RcsApplication.getRcsComponent().getMmsSmsManager().getSmsProcessor().sendSms(chatId.peer, text);
    }

    @Override
    public final void deleteMessage(OutgoingMessage outgoingMessage) {
        RcsApplication.getRcsComponent().getChatManager().setChatInForeground(outgoingMessage.getChatId(), false);
    }

    @Override
    public final void deleteChat(ChatId chatId) {
        RcsApplication.getRcsComponent().getChatManager().sendComposingIdle(new SingleChatInfo(chatId));
    }

    @Override
    public final void deleteHistoryEntry(ChatId chatId, HistoryId historyId) {
        RcsApplication.getRcsComponent().getChatManager().cancelFileTransfer(chatId, historyId);
    }

    @Override
    public final void archiveChat(ChatId chatId) {
        RcsApplication.getRcsComponent().getChatManager().markMessagesAsDisplayed(chatId);
    }

    @Override
    public final void archiveHistoryEntry(ChatId chatId, HistoryId historyId) {
        RcsApplication.getRcsComponent().getChatManager().retryFileTransfer(chatId, historyId);
    }

    @Override
    public final void renameChat(ChatId chatId, String newName) {
        RcsApplication.getRcsComponent().getChatManager().sendFileTransfer(
                new SingleChatInfo(chatId), newName);
    }

}
