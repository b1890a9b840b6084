/*
 * Carries out web-client chat commands by passing each one to the app's chat manager, or for SMS
 * to the SMS processor. The manager is fetched from RcsApplication on every call, and no state is
 * kept between calls. Several methods come in pairs that set opposite states on the same chat:
 * registerClient and unregisterClient turn the foreground flag on and off, and startTyping and
 * stopTyping send the composing and idle states.
 */
package com.meldalio.joyn.webaccess;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.chatsession.OutgoingMessage;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

final class WebAccessChatActions implements AppDependencies.ChatController {

    private final WebAccessModule owner;

    WebAccessChatActions(WebAccessModule owner) { this.owner = owner; }

    @Override
    public final void registerClient(OutgoingMessage outgoingMessage) {
        // Marks the message's chat as foreground. unregisterClient passes false for the same chat
        // id.
        RcsApplication.getRcsComponent().getChatManager().setChatInForeground(outgoingMessage.getChatId(), true);
    }

    @Override
    public final void startTyping(ChatId chatId) {
        // Passing true sends the active composing state. Going idle is a separate call,
        // sendComposingIdle, not this call with false.
        RcsApplication.getRcsComponent().getChatManager().sendComposing(new SingleChatInfo(chatId), true);
    }

    @Override
    public final void markReadUntil(ChatId chatId, long timestamp) {
        // The app controller takes a SingleChatInfo here, so the id is wrapped. sendQueuedMessage
        // and sendQueuedFileTransfer do the same.
        RcsApplication.getRcsComponent().getChatManager().markAsRead(
                new SingleChatInfo(chatId), timestamp);
    }

    @Override
    public final void acceptFileTransfer(ChatId chatId, HistoryId historyId) {
        // The true argument accepts the transfer through respondToFileTransfer.
        RcsApplication.getRcsComponent().getChatManager().respondToFileTransfer(
                chatId, historyId, true);
    }

    @Override
    public final void sendQueuedMessage(ChatId chatId, String messageId) {
        RcsApplication.getRcsComponent().getChatManager().sendMessage(
                new SingleChatInfo(chatId), messageId);
    }

    @Override
    public final void addParticipants(ChatId chatId, String[] numbers) {
        // Group and file-transfer calls like this one take the ChatId directly, without a
        // SingleChatInfo wrapper.
        RcsApplication.getRcsComponent().getChatManager()
                .addParticipants(chatId, numbers);
    }

    @Override
    public final void startGroupChat(ChatId chatId, String[] participants, String subject) {
        RcsApplication.getRcsComponent().getChatManager()
                .startGroupChat(participants, subject);
    }

    @Override
    public final HistoryId sendSms(ChatId chatId, String text) {
        // Unlike the other methods, this goes to the SMS processor and passes only the peer, so
        // the chat is identified by its peer alone. A null chatId throws NullPointerException here.
        return RcsApplication.getRcsComponent().getMmsSmsManager().getSmsProcessor().sendSms(chatId.peer, text);
    }

    @Override
    public final void unregisterClient(OutgoingMessage outgoingMessage) {
        RcsApplication.getRcsComponent().getChatManager().setChatInForeground(outgoingMessage.getChatId(), false);
    }

    @Override
    public final void stopTyping(ChatId chatId) {
        RcsApplication.getRcsComponent().getChatManager().sendComposingIdle(new SingleChatInfo(chatId));
    }

    @Override
    public final void cancelFileTransfer(ChatId chatId, HistoryId historyId) {
        RcsApplication.getRcsComponent().getChatManager().cancelFileTransfer(chatId, historyId);
    }

    @Override
    public final void leaveGroupChat(ChatId chatId) {
        RcsApplication.getRcsComponent().getChatManager().leaveChat(chatId);
    }

    @Override
    public final void resumeFileTransfer(ChatId chatId, HistoryId historyId) {
        // Resuming a transfer goes through the chat manager's retry call.
        RcsApplication.getRcsComponent().getChatManager().retryFileTransfer(chatId, historyId);
    }

    @Override
    public final void sendQueuedFileTransfer(ChatId chatId, String messageId) {
        RcsApplication.getRcsComponent().getChatManager().sendFileTransfer(
                new SingleChatInfo(chatId), messageId);
    }

}
