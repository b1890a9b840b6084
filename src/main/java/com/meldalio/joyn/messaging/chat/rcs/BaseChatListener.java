/*
 * Turns chat session callbacks into EventBus posts and calls on the owning RcsChatController and
 * its chat manager, logging each step with Timber. Received messages, delivery statuses and
 * composing changes are only forwarded, while aborts, remote terminations and most errors end with
 * owner.removeSession. The message, composing, delivery and remote-termination handlers are final,
 * so subclasses can replace only the start, abort and error handling.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.EmptyChatListener;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Wrapper base-class around all other chat listener classes..
 */
class BaseChatListener extends EmptyChatListener {
    RcsChatController owner;

    BaseChatListener(RcsChatController owner) {
        this.owner = owner;
    }

    @Override
    public void onChatStarted(ChatId chatId, String sessionId) {
        Timber.v("Handle session {%s} started", sessionId);
    }

    @Override
    public void onChatAborted(ChatId chatId, String sessionId, int status) {
        Timber.v("Handle session {%s} aborted; reason: %d", sessionId, status);
        EventBus.getDefault().post(new ChatScopedTask(chatId));
        owner.getChatManager().onSessionUnavailable(chatId);
        owner.removeSession(sessionId);
    }

    @Override
    public void onChatError(ChatId chatId, String sessionId, int status, boolean isGroupCallbackNeeded, boolean keepPendingMessagesQueued) {
        Timber.d("Handle error code %d in session {%s}", status, sessionId);
        // Only two codes get special handling: 104 reports the session available again and then
        // still falls through to removal, while 111 hands termination to RcsChatController and
        // returns, so the session is not removed here.
        switch (status) {
            case 104:
                owner.getChatManager().onSessionAvailable(chatId);
                break;
            case 111:
                RcsChatController.terminateSession(sessionId);
                return;
            default:
                // Nothing to do.
                break;
        }
        owner.removeSession(sessionId);
    }

    @Override
    public final void onMessageReceived(ChatId chatId, String sessionId, InstantMessage message) {
        // A null message is logged and dropped, so the chat manager never receives null.
        if (message == null) {
            Timber.d("Unable to process received message. Invalid message.");
            return;
        }
        Timber.v("Handle message '%s' from '%s' received in session {%s}", message.getMessageId(), message.getRemote(), sessionId);
        owner.getChatManager().handleIncomingMessage(chatId, message);
    }

    @Override
    public final void onParticipantStateChanged(ChatId chatId, String sessionId, PhoneNumber remote, boolean isComposing) {
        Timber.v("Handle is composing %b from '%s' for session {%s}", isComposing, remote, sessionId);
        // Only an event is posted here; no controller or session state changes.
        EventBus.getDefault().post(new FileTransferInvitation(chatId, remote, isComposing));
    }

    @Override
    public final void onMessageDeliveryStatus(ChatId chatId, String sessionId, String messageId, String status, PhoneNumber remote) {
        Timber.v("Handle message delivery status '%s' of message '%s' from '%s' in session {%s}", status, messageId, remote, sessionId);
        owner.getChatManager().handleDeliveryStatus(chatId, messageId, status);
    }

    @Override
    public final void onChatTerminatedByRemote(ChatId chatId, String sessionId) {
        Timber.v("Handle session {%s} terminated by remote", sessionId);
        // Unlike an abort, which posts a ChatScopedTask, remote termination posts a ChatIdEvent
        // before marking the session unavailable and removing it.
        EventBus.getDefault().post(new ChatIdEvent(chatId));
        owner.getChatManager().onSessionUnavailable(chatId);
        owner.removeSession(sessionId);
    }
}
