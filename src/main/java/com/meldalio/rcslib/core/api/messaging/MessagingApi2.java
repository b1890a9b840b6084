/*
 * Static entry points that expose the core instant messaging service as chat, file transfer and
 * delivery-report operations. Most methods follow the same path: validate arguments, require the
 * Core singleton to exist, and, for any call that acts on the network, require a live IMS
 * connection. They then call the core IM service and wrap each returned ChatSession or
 * FileSharingSession in ChatSessionAdapter or FileTransferSessionWrapper. Precondition failures
 * are thrown as IllegalArgumentException or IllegalStateException, while CoreException is rethrown
 * as ApiException. Outgoing sessions are recorded in the RichMessaging store before they are
 * returned, and the methods that resend stored messages first rebuild their content from that
 * store.
 */
package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.chat.GroupChatSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.MessageFileInfo;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides access to messaging functionalities on a high level.
 */
public final class MessagingApi2 extends ClientApi {

    /**
     * Creates geolocation message
     *
     * @param number     Destination MSISDN
     * @param geolocPush geolocation push object
     *
     * @return geolocation message object
     */
    private static GeolocMessage createGeolocMessage(String number, GeolocPush geolocPush) throws ApiException {
        // This Core-then-IMS guard is repeated at the start of every network-facing method here.
        // It throws unchecked IllegalStateException, so callers can tell a missing or disconnected
        // core apart from an ApiException raised by the core itself.
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Create new geolocation message to " + number);
        try {
            // The returned message is used only by startChatWithMessage, which passes it on as the
            // first message of a new one-to-one chat.
            return Core.getInstance().getImService().createGeolocMessage(number, geolocPush);
        } catch (CoreException e) {
            // Only the CoreException's message string reaches the ApiException; the CoreException
            // object itself is not passed on. Every catch block in this class follows the same
            // pattern.
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Creates instant message
     *
     * @param number destination MSISDN
     * @param msg    message text
     *
     * @return instant message object
     */
    private static InstantMessage createInstantMessage(String number, String msg) throws ApiException {
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Create new instant message to " + number);
        try {
            // startChatWithMessage gets its text-message path from here, with the stored text
            // passed through unchanged as the body.
            return Core.getInstance().getImService().createInstantMessage(number, msg);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Initiates a one on one chat session with the given Message
     *
     * @param msg instant message
     *
     * @return chat session object
     */
    private static Chat startOne2OneChat(InstantMessage msg) throws ApiException {
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        // The chat partner is taken from the message's remote address, so whoever built the
        // message decides who the chat is with.
        Timber.d("Initiate a 1-1 chat session with " + msg.getRemote());
        try {
            ChatSession chatSession = Core.getInstance().getImService().initiateOne2OneChatSession(msg.getRemote(), msg);
            // The new session is recorded as outgoing in RichMessaging before it is wrapped.
            // Unlike the group chat methods, no startSession call is made on it here.
            RichMessaging.getInstance().addOutgoingChatSession(chatSession);

            return new ChatSessionAdapter(chatSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Initiates an ad-hoc group chat session
     *
     * @param contacts list of contacts
     * @param subject  chat subject
     *
     * @return chat object
     */
    public static Chat createGroupChat(PhoneNumber[] contacts, String subject) throws ApiException {
        // An empty contacts array is rejected before the Core checks run, so an empty array fails
        // with IllegalArgumentException even when no Core is running.
        if (!(contacts.length != 0)) {
            throw new IllegalArgumentException("Invalid participants");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        try {
            InstantMessagingService imService = Core.getInstance().getImService();
            // Each PhoneNumber is reduced to its raw number string, keeping the array order;
            // duplicates are not removed, so two equal PhoneNumbers give two equal entries.
            List<String> addresses = new ArrayList<>(contacts.length);
            for (PhoneNumber phoneNumber : contacts) {
                addresses.add(phoneNumber.getNumber());
            }

            // The subject is passed through unchanged, with no check for null or blank.
            ChatSession chatSession = imService.initiateAdhocGroupChatSession(addresses, subject);
            RichMessaging.getInstance().addOutgoingChatSession(chatSession);

            // The order is record in RichMessaging, then start, then wrap; the caller receives a
            // session that has already been started.
            chatSession.startSession();
            return new ChatSessionAdapter(chatSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Initiates a file transfer to a contact
     *
     * @param number recipient MSISDN
     * @param mmContent content object
     * @param msgId message ID associated to the file to transfer
     *
     * @return FileTransfer object
     */
    private static FileTransfer2 transferFile(PhoneNumber number, MmContent mmContent, String msgId) throws ApiException {
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        // The log line includes the content URL, the recipient and the message ID, which may be
        // null or empty for a brand-new transfer.
        Timber.d("Transfer file " + mmContent.getUrl() + " to " + number + " with message ID " + msgId);
        try {
            // The message ID, recipient number and content go to the core as given. The remaining
            // arguments are fixed for every transfer made through this method.
            FileSharingSession fileSessionObject = Core.getInstance().getImService().initiateFileTransferSession(msgId, number.getNumber(), mmContent, true, null, null);
            String sessionId = fileSessionObject.getSessionID();
            // A null or empty message ID means there is no stored record yet, so a new outgoing
            // transfer entry is written using the session's content URL. Otherwise the existing
            // record is marked as initiated with the new session ID. transferFileFromMessage
            // rejects blank IDs, so its calls always take the marking branch.
            if ((msgId == null) || (msgId.length() == 0)) {
                RichMessaging.getInstance().addOutgoingFileTransfer(number.getNumber(), sessionId, fileSessionObject.getContent().getUrl(), fileSessionObject.getContent());
            } else {
                RichMessaging.getInstance().markFileTransferAsInitiated(msgId, number.getNumber(), sessionId);
            }

            // When a call with the same number is connected, the transfer is linked to the last
            // call log entry, but only if that entry is valid for this number.
            if (Core.getInstance().getImsModule().getCallManager().isCallConnectedWith(number.getNumber())) {
                if (Core.getInstance().getImsModule().getEnrichedCallingService().isLastCallLogEntryValid(number.getNumber())) {
                    fileSessionObject.setCall(Core.getInstance().getEnrichedCallingService().getLastCallLogEntry());
                } else {
                    // Failing to link a call is not an error: the transfer is still returned and
                    // only a warning is logged.
                    Timber.w("Unable to assign call to file sharing session");
                }
            }

            return new FileTransferSessionWrapper(fileSessionObject);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Initiates a file transfer to a contact using an existing message ID
     *
     * @param contact contact phone number
     * @param msgId ID of the stored message holding the file
     *
     * @return FileTransfer2 object
     */
    public static FileTransfer2 transferFileFromMessage(PhoneNumber contact, String msgId) throws ApiException {
        // An ID made only of whitespace, such as "  ", is rejected. The Core and IMS checks run
        // only later, inside transferFile, after the stored record has already been read.
        if (msgId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid message ID");
        }

        // An unknown ID, which makes the lookup return null, and a record in any state other than
        // draft or queued both end in the same ApiException.
        MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);
        // only messages in status 30 or 29 are accepted
        if (messageInfo == null || (messageInfo.getStatus() != EventLogData.STATUS_DRAFT && messageInfo.getStatus() != EventLogData.STATUS_QUEUED)) {
            throw new ApiException("Invalid message info!");
        }

        MmContent mmContent;
        // type 23 is a sticker
        if (messageInfo.getType() == EventLogData.TYPE_OUTGOING_STICKER_TRANSFER) {
            // Sticker transfers get a StickerContent, while every other type gets content chosen
            // by ContentManager from the MIME type. Both are built from the stored data, MIME type
            // and total size.
            mmContent = new StickerContent(messageInfo.getData(), messageInfo.getMimeType(), messageInfo.getTotalSize());
        } else {
            mmContent = ContentManager.createMmContentFromMime(messageInfo.getData(), messageInfo.getMimeType(), messageInfo.getTotalSize());
        }

        // When the built content has no name, the filename from the stored file info is used if
        // one exists; otherwise the name stays null.
        if (mmContent.getName() == null) {
            MessageFileInfo fileInfo = RichMessaging.getInstance().getMessageFileInfo(msgId);
            if (fileInfo != null) {
                mmContent.setName(fileInfo.filename);
            }
        }

        // The original message ID is passed on, so transferFile updates the existing record
        // instead of creating a new one.
        return MessagingApi2.transferFile(contact, mmContent, msgId);
    }

    /**
     * Download a file
     *
     * @param sessionId session ID
     *
     * @return File transfer object
     */
    public static FileTransfer2 downloadFile(String sessionId) throws ApiException {
        // The session ID must name a transfer the core already knows. A blank ID fails here,
        // before any Core check.
        if (sessionId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid session ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Download file session " + sessionId);
        try {
            // The core returns the session for this ID, and any CoreException it raises becomes an
            // ApiException below.
            FileSharingSession result = Core.getInstance().getImService().downloadHttpFileTransfer(sessionId);
            return new FileTransferSessionWrapper(result);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Returns all file transfers to/from a contact
     *
     * @param contact contact phone number
     *
     * @return a list of sessions
     */
    public static List<FileTransfer2> getFileTransfers(PhoneNumber contact) throws ApiException {
        // Only a contact that reports itself as mobile is accepted. This lookup requires a running
        // Core but not an IMS connection.
        if (!contact.isMobile()) {
            throw new IllegalArgumentException("Contact is not valid number");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        // One wrapper is made per core session, in the Vector's order. An empty Vector gives an
        // empty list rather than null.
        Vector<FileSharingSession> fileSharingSessions = Core.getInstance().getImService().getFileTransferSessionsWith(contact.getNumber());
        List<FileTransfer2> result = new ArrayList<>(fileSharingSessions.size());
        for (FileSharingSession session : fileSharingSessions) {
            result.add(new FileTransferSessionWrapper(session));
        }
        return result;
    }

    /**
     * Explicitly sets the delivery status of an incoming message
     *
     * @param contact other party phone number
     * @param msgId   message id
     * @param status  message status
     */
    public static void setDeliveryStatus(PhoneNumber contact, String msgId, String status) throws ApiException {
        // The arguments are checked in the order contact, message ID, status, so the first bad one
        // decides the exception message. The status is any non-blank string and is forwarded as
        // is.
        if (!contact.isMobile()) {
            throw new IllegalArgumentException("Contact is not valid number");
        }
        if (msgId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid message ID");
        }
        if (status.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid status");
        }
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Set message delivery status " + status + " for message " + msgId);

        InstantMessagingService imService = Core.getInstance().getImService();
        // The delivery report goes out through the IMDN manager. There is no try/catch here, so
        // nothing is converted to ApiException in this method.
        imService.getImdnManager().sendMessageDeliveryStatus(contact.getNumber(), msgId, status);
    }

    /**
     * Passes the user's messaging authorization for a message to the SMS fallback manager
     *
     * @param contact       contact object
     * @param msgId         message id
     * @param isAuthorized  allowed / rejected
     */
    public static void setMessagingAuthorization(PhoneNumber contact, String msgId, boolean isAuthorized) throws ApiException {
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        // No argument checks are made: the contact's number, the message ID and the flag are
        // forwarded unchanged to the SMS fallback manager.
        Core.getInstance().getImService().getSmsFallbackManager().receiveAuthorizationForMessaging(contact.getNumber(), msgId, isAuthorized);
    }

    /**
     * Initiates a one on one chat session based on the local message queue
     *
     * @param contact contact
     *
     * @return a Chat
     */
    public static Chat startQueuedChat(PhoneNumber contact) throws ApiException {
        if (!contact.isMobile()) {
            throw new IllegalArgumentException("Contact is not valid number");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        try {
            // The core builds the session from the messages queued locally for this number. The
            // session is recorded as outgoing but not started here.
            ChatSession chatSession = Core.getInstance().getImService().initiateOne2OneChatSessionFromLocalMessageQueue(contact.getNumber());
            RichMessaging.getInstance().addOutgoingChatSession(chatSession);

            return new ChatSessionAdapter(chatSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Start a one on one chat session based on the information in a given message info
     *
     * @param contact contact to chat with
     * @param msgId   provide a message id as a source for the first message
     *
     * @return a Chat
     */
    public static Chat startChatWithMessage(PhoneNumber contact, String msgId) throws ApiException {
        if (!contact.isMobile()) {
            throw new IllegalArgumentException("Contact is not valid number");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Initiate a 1-1 chat session with " + contact + " sending message (" + msgId + ")");
        // The message ID is not checked for blank here. An ID with no stored record makes the
        // lookup return null, which the next branch turns into an ApiException.
        MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);
        InstantMessage message;
        // The message kind is chosen by MIME type: chat text becomes an InstantMessage, and
        // geolocation data is parsed into a GeolocPush; any other type is rejected. The recipient
        // comes from the stored record's contact, so the contact argument only serves for
        // validation and logging.
        if (messageInfo == null) {
            throw new ApiException("Invalid message info!");
        } else if (ChatUtils.isChatMessage(messageInfo.getMimeType())) {
            message = createInstantMessage(messageInfo.getContact(), messageInfo.getData());
        } else if (ChatUtils.isGeolocMessage(messageInfo.getMimeType())) {
            message = createGeolocMessage(messageInfo.getContact(), GeolocPush.formatStrToGeoloc(messageInfo.getData()));
        } else {
            throw new ApiException("Invalid message info!");
        }
        // The stored ID replaces the ID the new message was created with, so the message that is
        // sent keeps the identity of the stored record.
        message.setMessageId(messageInfo.getMsgId());

        // startOne2OneChat repeats the Core and IMS checks and records the session as outgoing
        // before wrapping it.
        return MessagingApi2.startOne2OneChat(message);
    }

    /**
     * Retry a file transfer session
     *
     * @param sessionId session ID of the transfer session
     *
     * @return File transfer object
     */
    public static FileTransfer2 retryFileTransfer(String sessionId) throws ApiException {
        // As with downloadFile, a blank session ID is rejected before any Core check.
        if (sessionId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid session ID");
        }
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }
        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Retry file session " + sessionId);
        try {
            // The core retries the HTTP transfer for this session ID and returns the session
            // object, which is wrapped for the caller.
            FileSharingSession fileSharingSession = Core.getInstance().getImService().retryHttpFileTransfer(sessionId);
            return new FileTransferSessionWrapper(fileSharingSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Get a file transfer session
     *
     * @param id session ID of the transfer session
     *
     * @return File transfer object
     */
    public static FileTransfer2 getFileTransfer(String id) throws ApiException {
        if (id.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid session ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        // Every live transfer session is wrapped first and then searched, so the cost grows with
        // the total number of sessions, not with the number of matches.
        Vector<FileSharingSession> fileSharingSessions = Core.getInstance().getImService().getFileTransferSessions();
        List<FileTransferSessionWrapper> sessions = new ArrayList<>(fileSharingSessions.size());
        for (FileSharingSession session : fileSharingSessions) {
            sessions.add(new FileTransferSessionWrapper(session));
        }

        // The first wrapper whose session ID equals the given ID is returned. If several sessions
        // share an ID, the one earliest in the core's Vector wins.
        for (FileTransferSessionWrapper fileTransferSessionWrapper : sessions) {
            if (id.equals(fileTransferSessionWrapper.getSessionId())) {
                return fileTransferSessionWrapper;
            }
        }

        // An unknown ID gives null rather than an exception, so callers must check for null.
        return null;
    }

    /**
     * Returns all chats to/from a contact
     *
     * @param contact contact phone number
     *
     * @return a list of sessions
     */
    public static List<Chat> getChats(PhoneNumber contact) throws ApiException {
        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        // The contact is not validated here, and only a running Core is required. The sessions
        // come from the core's current IM sessions with that number.
        Vector<ChatSession> chatSessions = Core.getInstance().getImService().getImSessionsWith(contact.getNumber());
        List<Chat> chats = new ArrayList<>(chatSessions.size());
        for (ChatSession session : chatSessions) {
            chats.add(new ChatSessionAdapter(session));
        }

        return chats;
    }

    /**
     * Sends a previously stored message as a standalone message
     *
     * @param contact contact's phone number
     * @param msgId   previously stored message id
     */
    public static void sendStandaloneMessage(PhoneNumber contact, String msgId) throws ApiException {
        if (!contact.isMobile()) {
            throw new IllegalArgumentException("Contact is not valid number");
        }

        if (msgId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid message ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Send standalone message " + msgId + " to " + contact);
        try {
            // The core sends the stored message with this ID to the contact. No session is created
            // or returned, and core failures become ApiException.
            Core.getInstance().getImService().sendStandaloneMessage(contact.getNumber(), msgId);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Rejoins a group chat session.
     *
     * @param chatId conversation ID
     *
     * @return a Chat
     */
    public static Chat rejoinGroupChat(String chatId) throws ApiException {
        if (chatId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid chat ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Rejoin group chat session related to the conversation " + chatId);
        try {
            // The core recreates the group session from the conversation ID. It is then recorded
            // as outgoing and started before being wrapped, in the same order as in
            // createGroupChat.
            ChatSession chatSession = Core.getInstance().getImService().rejoinGroupChatSession(chatId);
            RichMessaging.getInstance().addOutgoingChatSession(chatSession);
            chatSession.startSession();
            return new ChatSessionAdapter(chatSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Restarts a group chat session.
     *
     * @param chatId conversation ID
     *
     * @return a Chat
     */
    public static Chat restartGroupChat(String chatId) throws ApiException {
        if (chatId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid chat ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        if (!Core.isImsConnected()) {
            throw new IllegalStateException("Core is not connected to IMS");
        }

        Timber.d("Restart group chat session related to the conversation " + chatId);
        try {
            // This follows the same record-then-start sequence as rejoinGroupChat; only the core
            // call differs.
            ChatSession chatSession = Core.getInstance().getImService().restartGroupChatSession(chatId);
            RichMessaging.getInstance().addOutgoingChatSession(chatSession);
            chatSession.startSession();
            return new ChatSessionAdapter(chatSession);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Get a chat session
     *
     * @param id session ID of the chat session
     *
     * @return Chat object
     */
    public static Chat getChat(String id) throws ApiException {
        if (id.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid session ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        // All current IM sessions are wrapped before the search, whatever their type or partner.
        Vector<ChatSession> chatSessions = Core.getInstance().getImService().getImSessions();
        List<ChatSessionAdapter> sessions = new ArrayList<>(chatSessions.size());
        for (ChatSession session : chatSessions) {
            sessions.add(new ChatSessionAdapter(session));
        }

        // The wrapper's session ID is compared with the given ID by exact string equality, and the
        // first match is returned.
        for (ChatSessionAdapter ChatWrapper : sessions) {
            if (id.equals(ChatWrapper.getSessionId())) {
                return ChatWrapper;
            }
        }

        // As in getFileTransfer, a missing session yields null instead of an exception.
        return null;
    }

    /**
     * Returns all chats from a group chat conversation
     *
     * @param chatId conversation ID
     *
     * @return a list of chats
     */
    public static List<Chat> getGroupChats(String chatId) throws ApiException {
        if (chatId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid chat ID");
        }

        if (Core.getInstance() == null) {
            throw new IllegalStateException("Core not available");
        }

        // The group sessions for the conversation are wrapped in the core's order; an empty Vector
        // yields an empty list.
        Vector<GroupChatSession> groupChatSessions = Core.getInstance().getImService().getGroupSessions(chatId);
        List<Chat> chatSessionWR = new ArrayList<>(groupChatSessions.size());
        for (ChatSession session : groupChatSessions) {
            chatSessionWR.add(new ChatSessionAdapter(session));
        }

        return chatSessionWR;
    }
}
