/*
 * Wraps one IMS chat session, one-to-one or group, behind the Chat interface and relays the
 * session's callbacks to a single ChatEventListener. Most outgoing calls go straight to the
 * wrapped session. File transfers are the exception: they start a file sharing session through the
 * core IM service and record it in RichMessaging. Incoming events arrive through the
 * ChatSessionListener methods, which turn SIP contact URIs into PhoneNumber objects where a
 * contact is given and forward them with the ChatId and session ID. Events reach a listener only
 * after setEventListener; before that, and after removeEventListener, they are only logged.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.ChatError;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSessionListener;
import com.brasavik.rcs.core.ims.service.im.chat.GroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.RestartGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Package-private and built around an existing ChatSession; the session field is assigned only in
 * the constructor, so every method works on the same session.
 */
final class ChatSessionAdapter implements ChatSessionListener, Chat
{
    /**
     * Guards the listener field and the adapter's registration with the session. Every handler
     * holds it while reading listener, so delivery never interleaves with a concurrent
     * setEventListener or removeEventListener.
     */
    private final Object lock = new Object();

    private ChatSession session;
    /**
     * Null until setEventListener is called and again after removeEventListener; every handler
     * checks for null and only logs in that case.
     */
    private ChatEventListener listener;

    ChatSessionAdapter(ChatSession session)
    {
        this.session = session;
    }

    /**
     * Starts an outgoing file sharing session in the same conversation as this chat and returns it
     * wrapped as a FileTransfer2. An empty or null messageId means a new transfer, so a fresh
     * outgoing entry keyed by the new file session ID is written to RichMessaging. A non-empty ID
     * means a stored message is being resent, so its existing entry is only marked as initiated
     * with that session ID. Any failure is rethrown as ApiException carrying only the original
     * message.
     */
    private FileTransfer2 transferFile(MmContent content, String messageId) throws ApiException{
        Timber.d("Transfer file %s", content);
        try
        {
            ChatSession session = this.session;
            String sessionId = session.getSessionID();
            ChatId chatId = getChatId();
            FileSharingSession fileSessionWrapper;

            if (session.isGroupChat())
            {
                // A group transfer goes to the current participant list and carries this chat's
                // session ID and the group peer from getChatId, which for a group comes from the
                // contribution ID.
                fileSessionWrapper = Core.getInstance().getImService().initiateGroupFileTransferSession(messageId, session.getParticipants().getList(), content, true, sessionId, chatId.peer);

                if(TextUtils.isEmpty(messageId))
                {
                    RichMessaging.getInstance().addOutgoingGroupFileTransfer(session.getParticipants().getList(), chatId.peer, fileSessionWrapper.getSessionID(), content.getUrl(), fileSessionWrapper.getContent());
                }
                else
                {
                    RichMessaging.getInstance().markFileTransferAsInitiated(messageId, chatId.peer, fileSessionWrapper.getSessionID());
                }
            }
            else
            {
                // A one-to-one transfer targets the remote contact URI; getChatId derives its peer
                // from the number extracted from that same URI.
                fileSessionWrapper = Core.getInstance().getImService().initiateFileTransferSession(messageId, session.getRemoteContact(), content, true, sessionId, chatId.peer);

                if(TextUtils.isEmpty(messageId))
                {
                    RichMessaging.getInstance().addOutgoingFileTransfer(chatId.peer, fileSessionWrapper.getSessionID(), content.getUrl(), fileSessionWrapper.getContent());
                }
                else
                {
                    RichMessaging.getInstance().markFileTransferAsInitiated(messageId, session.getRemoteContact(), fileSessionWrapper.getSessionID());
                }
            }

            return new FileTransferSessionWrapper(fileSessionWrapper);
        }
        catch(Exception e)
        {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final String getSessionId(){
        return session.getSessionID();
    }

    @Override
    public final void setEventListener(@NonNull ChatEventListener listener)
    {
        Timber.d("Add an event listener");
        // The listener is assigned before the adapter registers with the session, so a callback
        // fired right after addListener already finds it set. Calling this again replaces the
        // previous listener.
        synchronized(lock){
            this.listener = listener;
            session.addListener(this);
        }
    }

    @Override
    public final void updateGroupSubject(String subject) throws ApiException
    {
        // Only group sessions have a subject; for a one-to-one session the call returns without
        // doing anything and without an error.
        if(session instanceof GroupChatSession)
        {
            try
            {
                ((GroupChatSession) this.session).updateGroupSubject(subject);
            }
            catch(Exception e)
            {
                throw new ApiException(e.getMessage());
            }
        }
    }

    @Override
    public final void sendDeliveryStatus(String msgId, String status){
        // Exceptions are logged and swallowed, so the caller gets no sign of whether the status
        // went out.
        try
        {
            Timber.d("Set message delivery status " + status + " for " + msgId);

            // While the session is established and not interrupted, the status goes inside the session
            // over MSRP. Outside that state, only one-to-one chats fall back to the IMDN manager.
            // A group chat outside that state sends nothing.
            if ((isSessionEstablished()) && (!session.isInterrupted()))
            {
                String remoteNumber;

                if (session.isGroupChat())
                {
                    // In a group the status goes back to the message's original sender, looked up
                    // in the stored message info. If no record is found, the resulting
                    // NullPointerException lands in the catch below.
                    remoteNumber = RichMessaging.getInstance().getMessageInfo(msgId).getContact();
                }
                else
                {
                    remoteNumber = session.getRemoteContact();
                }

                session.sendMsrpMessageDeliveryStatus(remoteNumber, msgId, status, null);
            }
            else if (!session.isGroupChat())
            {
                session.getImdnManager().sendMessageDeliveryStatus(session.getRemoteContact(), msgId, status);
            }
        }
        catch(Exception e)
        {
            Timber.e(e, "Could not send MSRP delivery status");
        }
    }

    @Override
    public final void addParticipants(List<PhoneNumber> numbers){
        // Converts each PhoneNumber to its number string, then asks the session to add them only
        // while the connected count is below the maximum minus one.
        Timber.d("Add " + numbers.size() + " participants to the session");
        List<String> uris = new ArrayList<>();
        for(PhoneNumber number : numbers){
            uris.add(number.getNumber());
        }

        // Example: with getMaxParticipants() returning 10, the limit is 9, so adding goes ahead
        // with 0 to 8 connected participants and is refused at 9 or more. The check ignores how
        // many numbers are in the request.
        int maxConKontakte = session.getMaxParticipants() - 1;
        int actualConKontakte = session.getConnectedParticipants().size();

        if(actualConKontakte < maxConKontakte){
            session.addParticipants(uris);
        }else{
            // A refusal is reported through the same failure callback the session uses, with the
            // raw number strings standing in for contact URIs.
            handleAddParticipantFailed(uris,"Maximum number of participants reached");
        }
    }

    @Override
    public final boolean sendIsComposingStatus(boolean state){
        return session.sendIsComposingStatus(state);
    }

    @Override
    public final ChatId getChatId(){
        // A group chat is identified by its contribution ID, a one-to-one chat by the number
        // extracted from the remote contact SIP URI.
        if (session.isGroupChat()){
            return ChatIdFactory.groupChatId(session.getContributionID());
        }
        return ChatIdFactory.singleChatId(SipUtils.extractNumberFromUri(session.getRemoteContact()));
    }

    @Override
    public final void updateGroupIcon(String iconPath) throws ApiException
    {
        // As with updateGroupSubject, this does nothing on a one-to-one session.
        if(session instanceof GroupChatSession)
        {
            try
            {
                ((GroupChatSession) this.session).updateGroupIcon(iconPath);
            }
            catch(Exception e)
            {
                throw new ApiException(e.getMessage());
            }
        }
    }

    @Override
    public final boolean isSessionEstablished(){
        // Checks for the established state; sendDeliveryStatus uses this to choose between
        // in-session MSRP and the IMDN manager.
        return session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED;
    }

    @Override
    public final boolean sendDraftMessage(String text){
        return session.sendDraftMessage(text);
    }

    @Override
    public final boolean sendMessage(String msgId){
        return session.sendMessage(msgId);
    }

    @Override
    public final FileTransfer2 getFileMessage(String msgId) throws ApiException
    {
        // Resends a stored file message. The stored record supplies the data, MIME type and total
        // size, the content is rebuilt from them, and transferFile gets the same ID, so the
        // existing record is marked as initiated rather than duplicated.
        if(TextUtils.isEmpty(msgId))
        {
            throw new ApiException("Invalid file message ID!");
        }

        MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);

        // only messages in status 30 or 29 can be transferred again
        if(messageInfo != null && (messageInfo.getStatus() == EventLogData.STATUS_DRAFT || messageInfo.getStatus() == EventLogData.STATUS_QUEUED))
        {
            try
            {
                MmContent content;

                // types 23 and 117 are sent as sticker content
                if(messageInfo.getType() != EventLogData.TYPE_OUTGOING_STICKER_TRANSFER && messageInfo.getType() != EventLogData.TYPE_OUTGOING_GROUP_STICKER_TRANSFER)
                {
                    content = ContentManager.createMmContentFromMime(messageInfo.getData(), messageInfo.getMimeType(), messageInfo.getTotalSize());
                }
                else
                {
                    content = new StickerContent(messageInfo.getData(), messageInfo.getMimeType(), messageInfo.getTotalSize());
                }

                return transferFile(content, msgId);
            }
            catch(Exception e)
            {
                // Wraps failures from content creation and rewraps an ApiException from
                // transferFile, keeping only its message.
                throw new ApiException(e.getMessage());
            }
        }
        else
        {
            // Reached when the record is missing or has any status other than draft or queued.
            throw new ApiException("Invalid message info!");
        }
    }

    @Override
    public final boolean isSessionPending(){
        return session.getSessionState() == ImsServiceSession.STATE_PENDING;
    }

    @Override
    public final boolean isGroupChat(){
        return session.isGroupChat();
    }

    @Override
    public final boolean isStoreAndForward(){
        return session.isStoreAndForward();
    }

    @Override
    public final InstantMessage getFirstMessage(){
        // Only one-to-one sessions expose a first message; group sessions yield null.
        if(session instanceof OneOneChatSession){
            return ((OneOneChatSession)session).getFirstMessage();
        }
        return null;
    }

    @Override
    public final void acceptSession(){
        Timber.d("Accept session invitation");
        session.acceptSession();
    }

    @Override
    public final void handleAddParticipantFailed(String contact, String reason){
        synchronized(lock) {
            Timber.d("Add participant request has failed %s", reason);
            PhoneNumber failedParticipant = PhoneNumber.parse(SipUtils.extractNumberFromUri(contact));
            if (listener != null) {
                listener.onAddParticipantsFailed(getChatId(), session.getSessionID(), Collections.singletonList(failedParticipant), reason);
            }else{
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleAddParticipantFailed(List<String> contacts, String reason){
        synchronized(lock) {
            Timber.d("Add participant request has failed %s", reason);
            List<PhoneNumber> failedParticipants = new ArrayList<>();
            for (String contact : contacts) {
                failedParticipants.add(PhoneNumber.parse(SipUtils.extractNumberFromUri(contact)));
            }
            if (listener != null) {
                listener.onAddParticipantsFailed(getChatId(), session.getSessionID(), failedParticipants, reason);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleAddParticipantSuccessful(String which){
        synchronized(lock) {
            Timber.d("Add participant request is successful");
            PhoneNumber success = PhoneNumber.parse(SipUtils.extractNumberFromUri(which));
            if (listener != null) {
                listener.onParticipantsAdded(getChatId(), session.getSessionID(), Collections.singletonList(success));
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleAddParticipantSuccessful(List<String> which){
        synchronized(lock) {
            Timber.d("Add participant request is successful");
            List<PhoneNumber> success = new ArrayList<>();
            for (String number : which) {
                success.add(PhoneNumber.parse(SipUtils.extractNumberFromUri(number)));
            }
            if (listener != null) {
                listener.onParticipantsAdded(getChatId(), session.getSessionID(), success);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleConferenceEvent(String contact, String contactDisplayname, String state){
        synchronized(lock) {
            Timber.d("New conference event " + state + " for " + contact);
            PhoneNumber number = PhoneNumber.parse(SipUtils.extractNumberFromUri(contact));
            if (listener != null) {
                listener.onConferenceEvent(getChatId(), session.getSessionID(), number, contactDisplayname, state);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleImError(ChatError chatError){
        // Along with the error code, the listener learns whether the session is a restarted group
        // chat and whether it is a group chat at all.
        synchronized(lock) {
            Timber.d("IM error %s", chatError.getErrorCode());
            if (listener != null) {
                listener.onChatError(getChatId(), session.getSessionID(), chatError.getErrorCode(), session instanceof RestartGroupChatSession, session.isGroupChat());
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleIsComposingEvent(String contact, boolean status){
        synchronized(lock) {
            Timber.d(contact + " is composing status set to " + status);
            PhoneNumber who = PhoneNumber.parse(SipUtils.extractNumberFromUri(contact));
            if (listener != null) {
                listener.onParticipantStateChanged(getChatId(), session.getSessionID(), who, status);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleMessageDeliveryStatus(String msgId, String status, String contact){
        synchronized(lock) {
            Timber.d("New delivery status for message " + msgId + ", status " + status + " contact " + contact);
            PhoneNumber contactNumber = PhoneNumber.parse(SipUtils.extractNumberFromUri(contact));
            if (listener != null) {
                listener.onMessageDeliveryStatus(getChatId(), session.getSessionID(), msgId, status, contactNumber);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleReceiveGeoloc(GeolocMessage geoloc){
        synchronized(lock) {
            Timber.d("New geoloc message received");
            if(listener != null) {
                listener.onGeolocReceived(getChatId(), session.getSessionID(), geoloc);
            }else{
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleReceiveMessage(InstantMessage msg){
        synchronized(lock) {
            Timber.d("New IM received");
            if (listener != null) {
                listener.onMessageReceived(getChatId(), session.getSessionID(), msg);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionAborted(int reason){
        synchronized(lock) {
            Timber.d("Session aborted (reason " + reason + ")");
            if (listener != null) {
                listener.onChatAborted(getChatId(), session.getSessionID(), reason);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionInfoUpdate() {
        // Unlike the other handlers, this passes the listener only the ChatId.
        synchronized(lock){
            Timber.d("New session info update");
            if (listener != null) {
                ChatId chatId = getChatId();
                session.getSessionID();
                listener.onChatInfoUpdated(chatId);
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionStarted(){
        synchronized (lock){
            // An interrupted session never produces onChatStarted, nor the log line; the check
            // runs under the same lock as delivery.
            if(session.isSessionInterrupted()){
                return;
            }
            Timber.d("Session started");
            if(listener != null) {
                listener.onChatStarted(getChatId(), session.getSessionID());
            }else{
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionTerminatedByRemote() {
        synchronized(lock) {
            Timber.d("Session terminated by remote");
            if(listener != null) {
                listener.onChatTerminatedByRemote(getChatId(), session.getSessionID());
            }else{
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void cancelSession(){
        Timber.d("Cancel session");
        // Aborts the session with user termination as the reason code.
        session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
    }

    @Override
    public final boolean isGeolocPushSupported(){
        // Geolocation push needs both the local setting and the remote's support; if either is
        // false, the result is false.
        return RcsSettings.getInstance().isGeoLocationPushSupported() && session.isGeolocSupportedByRemote();
    }

    @Override
    public final boolean isDeliveryNotificationSupported(){
        return session.isDeliveryNotificationSupportedByRemote();
    }

    @Override
    public final boolean isDisplayNotificationSupported(){
        return session.isDisplayNotificationSupportedByRemote();
    }

    @Override
    public final void removeEventListener(){
        Timber.d("Remove an event listener");
        // Because handlers hold the lock, this waits for any delivery in progress. It then
        // unregisters from the session and clears the field, so no later callback reaches the old
        // listener.
        synchronized (lock){
            session.removeListener(this);
            listener = null;
        }
    }

    @Override
    public final boolean isSubscribed(){
        return session.isSubscribed();
    }

    @Override
    public final String toString(){
        // The debug string is built from this adapter and the session ID.
        return StringUtils.generateSessionDebugString(this, session.getSessionID());
    }
}
