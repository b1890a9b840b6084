/*
 * Extends the base chat listener with group chat handling: session start, abort and error are
 * overridden, and info updates, conference notices and participant additions are handled. Each
 * handler posts an EventBus event, and most also refresh the group picture or report session
 * availability to the chat manager. Error handling picks per status code whether queued messages
 * stay queued, fail or the session restarts.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import timber.log.Timber;

/**
 * Wrapper class around the SDK chat listener
 */
final class RcsChatListener extends BaseChatListener {
    /**
     * Only onConferenceEvent reads this, to tell a participant added by someone else from one who
     * joined.
     */
    private MessagingApi helper;

    RcsChatListener(RcsChatController owner, MessagingApi helper) {
        super(owner);
        this.helper = helper;
    }

    @Override
    public final void onChatInfoUpdated(ChatId chatId) {
        Timber.v("Handle info update");

        owner.invalidateGroupPicture(chatId);

        EventBus.getDefault().post(new ChatInfoUpdatedEvent(chatId));
    }

    @Override
    public final void onChatStarted(ChatId chatId, String sessionId) {
        super.onChatStarted(chatId, sessionId);

        EventBus.getDefault().post(new SessionEstablishedEvent(chatId));

        // All three conditions must hold for the session to count as unavailable. For example,
        // with nobody online but group store-and-forward supported, the second check fails and the
        // session is reported available.
        if (!owner.hasOnlineParticipants(chatId)
                && !RcsSettings.getInstance().isGroupChatStoreForwardSupported()
                && RcsSettings.getInstance().isAlbatrosRelease()) {

            owner.getChatManager().onSessionUnavailable(chatId);
        } else {
            owner.getChatManager().onSessionAvailable(chatId);
        }
    }

    @Override
    public final void onChatAborted(ChatId chatId, String sessionId, int status) {
        Timber.v("Handle session {%s} aborted; reason: %d", sessionId, status);
        // Unlike the base version, an abort on a chat that MessagingApi reports closed posts
        // ChatIdEvent rather than ChatScopedTask; both paths then mark the session unavailable and
        // remove it.
        if (MessagingApi.isClosed(chatId)) {
            EventBus.getDefault().post(new ChatIdEvent(chatId));
        } else {
            EventBus.getDefault().post(new ChatScopedTask(chatId));
        }
        owner.getChatManager().onSessionUnavailable(chatId);
        owner.removeSession(sessionId);
    }

    @Override
    public final void onChatError(ChatId chatId, String sessionId, int status, boolean isGroupCallbackNeeded, boolean keepPendingMessagesQueued) {
        Timber.d("Handle error code %d in session {%s}", status, sessionId);
        // Status 111 is the only case that returns early, leaving termination to RcsChatController
        // and skipping the unavailability and removal calls after the switch.
        switch (status) {
            case 1:
            case 101:
            case 102:
                // When keepPendingMessagesQueued is set, only a log line is written; otherwise the
                // chat is terminated as if by the remote and its queued messages are invalidated.
                if (keepPendingMessagesQueued) {
                    Timber.d("Keep messages for group chat %1$s queued", chatId);
                } else {
                    Timber.d("Group chat %1$s failed; queued messages will be marked as failed", chatId);
                    MessagingApi.terminateChatByRemote(sessionId, chatId);

                    owner.invalidateQueuedMessages(chatId);
                }
                break;
            case 111:
                RcsChatController.terminateSession(sessionId);
                return;
            case 113:
                // For example, status 113 with isGroupCallbackNeeded true asks the manager to
                // restart the session, yet the code after the switch still marks it unavailable
                // and removes the old session id.
                if (isGroupCallbackNeeded) {
                    Timber.d("Rejoin of group chat %1$s failed; try to restart", chatId);
                    owner.getChatManager().restartSession(chatId);
                } else {
                    Timber.d("(Rejoining) group chat %1$s failed; queued messages (if any) will be marked as failed", chatId);
                    
                    MessagingApi.terminateChatByRemote(sessionId, chatId);
                    owner.invalidateQueuedMessages(chatId);
                }
                break;
            case 114:
                Timber.d("(Rejoining) group chat %1$s failed; queued messages (if any) will be marked as failed and session as closed", chatId);
                // Only group chats record a user termination with the current participant list;
                // other chats go straight to invalidating queued messages and posting ChatIdEvent.
                if (chatId.isGroupChat()) {
                    List<String> recipients = MessagingApi.getParticipants(chatId);
                    RichMessaging.getInstance().addChatSessionTerminationByUser(
                            sessionId, chatId.peer, recipients);
                }
                owner.invalidateQueuedMessages(chatId);
                EventBus.getDefault().post(new ChatIdEvent(chatId));
                break;
            default:
                owner.invalidateQueuedMessages(chatId);
                break;
        }
        owner.getChatManager().onSessionUnavailable(chatId);
        owner.removeSession(sessionId);
    }

    @Override
    public final void onConferenceEvent(ChatId chatId, String sessionId, PhoneNumber remote, String alias, String mimeType) {
        owner.checkContactAllowed(remote, alias);

        Timber.v("Handle conference event '%s' from '%s(%s)' in session {%s}", mimeType, remote, alias, sessionId);
        // Calling equalsIgnoreCase on the literals treats a null mimeType as no match, so any
        // value but these three words, null included, counts as an arrival.
        if ("disconnected".equalsIgnoreCase(mimeType)
                || "departed".equalsIgnoreCase(mimeType)
                || "declined".equalsIgnoreCase(mimeType)) {
            EventBus.getDefault().post(new ParticipantLeftEvent(chatId, remote.getNumber()));
        } else {
            // Either arrival event is followed by reporting the session available.
            if (helper.hasAddedByOtherStatus(chatId, remote.getNumber())) {
                EventBus.getDefault().post(new ParticipantsAddedEvent(chatId, remote.getNumber()));
            } else {
                EventBus.getDefault().post(new ParticipantJoinedEvent(chatId, remote.getNumber()));
            }
            owner.getChatManager().onSessionAvailable(chatId);
        }
        owner.invalidateGroupPicture(chatId);
    }

    @Override
    public final void onParticipantsAdded(ChatId chatId, String sessionId, List<PhoneNumber> participants) {
        Timber.v("Handle participants added successfully to session {%s}", sessionId);

        // The byte argument selects the list constructor, so isSingleParticipant is false even
        // when the list holds one number.
        EventBus.getDefault().post(new ParticipantsAddedEvent(chatId, PhoneNumbers.toStringList(participants), (byte) 0));

        owner.invalidateGroupPicture(chatId);
    }

    @Override
    public final void onAddParticipantsFailed(ChatId chatId, String sessionId, List<PhoneNumber> participants, String status) {
        Timber.v("Handle adding participants to session {%s} failed; reason: %s", sessionId, status);
        EventBus.getDefault().post(new ParticipantsAddFailedEvent(chatId, PhoneNumbers.toStringList(participants)));
    }
}
