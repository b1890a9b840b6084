/*
 * Coordinates RCS chat sessions for one-to-one and group chats. It sends, queues and re-sends
 * outgoing messages, handles incoming text, location, SMS and MMS content, and reports numeric
 * delivery codes for history entries as EventBus events. Live sessions are cached in sessionsById
 * through registerSession, which also attaches the one-to-one or group listener; getSessionById,
 * getOneToOneSession and getGroupSession read that cache and the messaging API. When the API is
 * not ready or no usable session exists, messages are marked queued, and processQueuedMessages
 * drains them later, for example from the FlagValue handler. onStart registers with EventBus once,
 * and onStop unregisters, detaches every cached session's listener and clears the cache.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.MessageFileInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.StorageUtils;
import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.mms.MmsNotificationHolderCopy;
import com.meldalio.joyn.messaging.chat.sms.SmsPayload;
import com.meldalio.joyn.messaging.chat.ui.GroupChatPictureHandler;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.Chat;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.FileTransfer2;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.LinkMessageParser;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.transfer.ChatEntry;
import com.meldalio.rcslib.core.transfer.ChatInvitationEvent;
import com.meldalio.rcslib.core.transfer.ChatMessageRecord;
import com.meldalio.rcslib.core.transfer.NameNumberEntry;
import com.meldalio.rcslib.core.transfer.NameNumberRecord;
import com.meldalio.rcslib.core.transfer.NumberNameEntry;
import com.meldalio.rcslib.core.transfer.NumberNameRecord;
import com.meldalio.rcslib.core.transfer.StringNumberRecord;
import com.meldalio.rcslib.core.transfer.TitleHolder;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RcsChatController extends BaseEventBusSubscriber {
    /**
     * Shows text, location, MMS, SMS, group and SMS-fallback notifications, used only when the
     * chat in question is not in the foreground.
     */
    ChatNotificationManager notifier;
    /**
     * Device SMS side: read marks, conversation deletion, the messaging-enabled check used by
     * sendFile, and plain-text sending for SMS fallback.
     */
    AlternativeMessagingManager alternativeManager;
    /**
     * Listener that registerSession attaches to every session that is not a group chat.
     */
    private final BaseChatListener oneToOneListener;
    private final ChatManager chatManager;
    Picasso imageLoader;
    MessagingApi2 messagingApi;
    /**
     * Group chat store: draft, rejoinable and terminated group chats, online participants and the
     * one-message check; also handed to the group listener in the constructor.
     */
    MessagingApi groupChatStore;
    ContactsApi2 contactsManager;
    /**
     * Local message history: maps message and session IDs to HistoryIds, reads stored statuses and
     * content, and marks messages as displayed or not new.
     */
    MessagingApi3 historyStore;
    ContactBlockingManager contactRegistry;
    /**
     * Session cache keyed by session ID, filled only by registerSession and emptied by
     * removeSession and onStop. Each single call is synchronized by the wrapper; iteration needs
     * the map's own lock, as onStop does.
     */
    private Map<String, Chat> sessionsById;
    /**
     * Listener that registerSession attaches to group chat sessions; built with groupChatStore.
     */
    private final RcsChatListener groupSessionListener;
    /**
     * Set by onStart and cleared by onStop, so a second onStart before onStop does not register
     * with EventBus twice.
     */
    private boolean started;
    /**
     * Reported by isRunning and logged by sendQueuedOneToOne; it follows started in both onStart
     * and onStop.
     */
    private boolean running;
    /**
     * Delivery timers keyed by message ID. A timer removes its own entry when it fires, and onStop
     * cancels and clears whatever is left.
     */
    private Map<String, DeliveryTimeoutTask> deliveryTimeouts;
    /**
     * Lock for the one-to-one check-then-create steps in sendOneToOneMessage and
     * sendQueuedOneToOne, so two senders to the same peer cannot both see no session and each
     * start one.
     */
    private final Object sessionLock;
    FileTransferUtils fileTransferApi;

    /**
     * Timer task for a message whose delivery report did not arrive in time: it drops its entry
     * from deliveryTimeouts and broadcasts code -1, the same code markMessageFailed broadcasts and
     * that mapStateToDeliveryCode gives FAILED.
     */
    private final class DeliveryTimeoutTask extends TimerTask {
        RcsChatController controller;

        /**
         * ChatId
         */
        private ChatId chatId;

        /**
         * Message ID
         */
        private String messageId;

        @Override
        public final void run() {
            Timber.d("Message delivery notification timeout - { chatID: %1$s ; msgID: %2$s }",
                    this.chatId, this.messageId);
            // The entry is removed before the state is broadcast, so the map holds only timers
            // that have not yet run.
            controller.deliveryTimeouts.remove(this.messageId);
            controller.setMessageDeliveryState(this.chatId, this.messageId, -1);
        }
    }

    /**
     * Read once in the constructor and not refreshed. When true, joinSession does not call
     * acceptSession for one-to-one sessions and handleChatInvite never joins the session itself.
     */
    private boolean chatAutoAccepted = false;

    public RcsChatController(ChatManager chatManager) {
        this.sessionLock = new Object();
        // Injection runs before the listeners are created because the group listener takes
        // groupChatStore straight from the field.
        RcsApplication.getRcsComponent().inject(this);
        this.chatManager = chatManager;
        // A synchronized wrapper, since sessions are added from message sends, invites and rejoins
        // as well as removed by listeners and onStop.
        sessionsById = Collections.synchronizedMap(new HashMap<String, Chat>());
        chatAutoAccepted = RcsSettings.getInstance().isChatAutoAccepted();
        oneToOneListener = new BaseChatListener(this);
        groupSessionListener = new RcsChatListener(this, groupChatStore);
    }

    /**
     * Returns the cached session for an ID, or asks MessagingApi2 for it and caches a found one
     * through registerSession, so later lookups hit the cache and the listener is attached once. A
     * blank ID returns null at once; a missing session or a lookup exception also gives null, and
     * the exception is only logged.
     */
    private Chat getSessionById(String sessionID) {
        Chat chatSession;
        if (StringUtils2.isBlank(sessionID)) {
            Timber.i("Unable to get session. Provided session ID (%1$s) is invalid.", sessionID);
            return null;
        }
        chatSession = this.sessionsById.get(sessionID);
        if (chatSession != null) {
            return chatSession;
        }
        try {
            chatSession = MessagingApi2.getChat(sessionID);
            if (chatSession == null) {
                Timber.i("There is no ongoing chat session with ID: %1$s", sessionID);
            } else {
                registerSession(chatSession);
            }
        } catch (Exception e) {
            Timber.i("Unable to get session with ID: %1$s", sessionID);
        }
        return chatSession;
    }

    /**
     * Marks received content up to chatMsgTS as read and sends displayed reports. One-to-one chats
     * also mark the device SMS conversation read, then stop for a blocked peer; when the API is
     * ready a pending session is joined first. With the API not ready only the local store is
     * updated; otherwise markMessagesDisplayed sends a displayed notification per undelivered
     * message. IDs that are neither single nor group chats do nothing.
     */
    public final void markChatRead(ChatId chatId, long chatMsgTS) {
        String chatID;

        if (chatId.isSingleChat()) {
            if (chatId.isSingleChat()) {
	            alternativeManager.markAsRead(chatId.peer, chatMsgTS);
	            historyStore.markReceivedContentAsNotNew(chatId, chatMsgTS);

            	// Blocked peers still get their SMS and RCS content marked read and not new above,
            	// but no session join and no displayed reports.
            	if (ContactBlockingManager.isBlocked(PhoneNumber.parse(chatId.peer))) {
                	return;
            	}
	            // A pending one-to-one session is accepted before any displayed notifications are
	            // sent for the chat.
	            if (MessagingApi2.isReady()) {
	            	Chat chatInfo = getOneToOneSession(chatId, false);
	                if (hasPendingSession(chatInfo)) {
	                    joinSession(chatInfo);
	                }
	            }
	            // With the API not ready, messages are marked displayed only in the local store.
	            // chatManager.sendDisplayedReports is called only when at least one row changed.
	            if (!MessagingApi2.isReady()) {
	                if (historyStore.markMessagesDisplayed(chatId, chatMsgTS) > 0) {
	                    this.chatManager.sendDisplayedReports(chatId);
	                }
	                return;
	            }
	            chatID = chatId.peer;
	            markMessagesDisplayed(chatId, chatMsgTS, false);
            }
        } else if (chatId.isGroupChat() && chatId.isGroupChat()) {
	        // Group chats get no SMS read mark and no blocking check; otherwise they follow the
	        // same ready and not-ready paths as one-to-one chats.
	        historyStore.markReceivedContentAsNotNew(chatId, chatMsgTS);

		    if (!MessagingApi2.isReady()) {
		        if (historyStore.markMessagesDisplayed(chatId, chatMsgTS) > 0) {
		            this.chatManager.sendDisplayedReports(chatId);
		        }
		        return;
		    }
        	chatID = chatId.peer;
        	markMessagesDisplayed(chatId, chatMsgTS, false);
        }
    }

    /**
     * Sends a displayed notification for each ID that historyStore.getUndeliveredMessageIds
     * returns from fromTimestamp, passing deleteNotification through to the store. Each call
     * claims the IMDN was requested, so only the displayed-notification setting in
     * sendDisplayedNotification decides whether a report leaves. A null or empty list sends
     * nothing.
     */
    private void markMessagesDisplayed(ChatId chatId, long fromTimestamp, boolean deleteNotification) {
        ArrayList<String> chatIds = historyStore.getUndeliveredMessageIds(chatId, fromTimestamp, deleteNotification);
        if (CollectionUtils.isNotEmpty(chatIds)) {
            for (String s : chatIds) {
                sendDisplayedNotification(chatId, s, true);
            }
        }
    }

    /**
     * Uploads a file for a chat through FileTransferUtils, with UploadFallbackListener receiving
     * the outcome. When device messaging is disabled nothing is uploaded and a ChatErrorEvent is
     * posted: NOT_DEFAULT_SMS_APP on a SIM-ready device, SEND_ERROR otherwise. The peer's SMS file
     * transfer capability is looked up first and passed to the upload.
     */
    public final void sendFile(ChatId chatId, FileTransfer transfer) {
        if (!this.alternativeManager.isMessagingEnabled()) {
            EventBus.getDefault().post(new ChatErrorEvent(chatId, DeviceUtils.isSimReadyDevice() ? ChatErrorType.NOT_DEFAULT_SMS_APP : ChatErrorType.SEND_ERROR));
            return;
        }

        boolean smsFt = ContactsApi2.getContactInfo(PhoneNumber.parse(chatId.peer)).getCapabilities().isFileTransferSmsSupported();
        FileTransferUtils.uploadFile(transfer.getFilePath(), transfer.getMimeType().toString(), transfer.getFileSize(), smsFt, new UploadFallbackListener(this, transfer, chatId));
    }

    /**
     * Turns a textual delivery status into a numeric code and broadcasts it for the message's
     * history entry; matching ignores case. Example: "delivered" on a one-to-one chat gives 12 and
     * "displayed" gives 13; on a group chat the stored MessageStatus is mapped instead, so a
     * message stored as ALL_DISPLAYED gives 22. "failed", "error" and "forbidden" keep the initial
     * -1. Unknown text, and legacy SMS or MMS statuses on a group chat, return without
     * broadcasting.
     */
    public final void updateDeliveryStatus(ChatId chatId, String messageId, String status) {
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(messageId);
        HistoryId.isChatMessage(historyId);
        int deliveryState = -1;

        if ("legacy-sms".equalsIgnoreCase(status)) {
            if (chatId.isSingleChat()) {
                deliveryState = 15;
            } else {
                Timber.w("Unable to handle legacy-sms delivery state. Chat ID: %1$s", chatId);
                return;
            }
        } else if ("legacy-mms".equalsIgnoreCase(status)) {
            if (chatId.isSingleChat()) {
                deliveryState = 23;
            } else {
                Timber.w("Unable to handle legacy-mms delivery state. Chat ID: %1$s", chatId);
                return;
            }
        } else if ("delivered".equalsIgnoreCase(status)) {
            if (chatId.isGroupChat()) {
                // For groups the code comes from the status already stored for the message, not
                // from this report's text.
                deliveryState = mapStateToDeliveryCode(historyStore.getMessageStatus(historyId));
            } else {
                deliveryState = 12;
            }
        } else if ("displayed".equalsIgnoreCase(status)) {
            if (chatId.isGroupChat()) {
                deliveryState = mapStateToDeliveryCode(historyStore.getMessageStatus(historyId));
            } else {
                deliveryState = 13;
            }
        } else if (!("failed".equalsIgnoreCase(status) || "error".equalsIgnoreCase(status) || "forbidden".equalsIgnoreCase(status))) {
            Timber.w("Unable to handle (file) delivery state. Unknown state: %1$s", status);
            return;
        }

        broadcastDeliveryState(chatId, historyId, deliveryState);
    }

    /**
     * Posts a delivery code for a history entry after checking both IDs; invalid ones stop here
     * with a log. Code 11 first posts a HistoryExportEvent. Then chat messages get a
     * HistoryStatusEvent and every other history type a ChatHistoryCountEvent, so code 11 on a
     * chat message posts two events.
     */
    private static void broadcastDeliveryState(ChatId chatId, HistoryId historyId, int deliveryState) {
        if (!(chatId.isValid() && HistoryId.isValid(historyId))) {
            Timber.i("Unable to update message delivery state. Chat ID and/or message history ID are not valid.");
            return;
        }
        if (deliveryState == 11) {
            EventBus.getDefault().post(new HistoryExportEvent(chatId, historyId));
        }

        if (HistoryId.isChatMessage(historyId)) {
            EventBus.getDefault().post(new HistoryStatusEvent(chatId, historyId, deliveryState));
        } else {
            EventBus.getDefault().post(new ChatHistoryCountEvent(chatId, historyId, deliveryState));
        }
    }

    /**
     * True only for a group chat whose chosen session is pending, or established but not
     * subscribed, as hasPendingGroupSession decides. One-to-one IDs and chats with no session give
     * false.
     */
    public final boolean isGroupChatPending(ChatId chatId) {
        return chatId.isGroupChat() && hasPendingGroupSession(getGroupSession(chatId));
    }

    /**
     * Dispatches an incoming message. Geolocation messages go to the group or non-group location
     * handler; group text is handled inline here; everything else goes to
     * handleIncomingGroupMessage. Returns false only for a null message or when a handler rejects
     * missing content.
     */
    public final boolean receiveMessage(ChatId chatId, InstantMessage instantMessage) {
        if (instantMessage == null) {
            Timber.i("Unable to process received message. Invalid message.");
            return false;
        }
        if (instantMessage instanceof GeolocMessage) {
            GeolocMessage geolocMessage = (GeolocMessage) instantMessage;
            if (chatId.isGroupChat()) {
                return handleIncomingGroupLocation(chatId, geolocMessage);
            }
            return handleIncomingLocation(chatId, geolocMessage);
        }
        if (chatId.isGroupChat()) {
            String msg = instantMessage.getTextMessage();
            String messageId = instantMessage.getMessageId();
            Date serverDate = instantMessage.getServerDate();
            HistoryId historyId = this.historyStore.findHistoryIdByMessageId(messageId);
            String contact = instantMessage.getRemote();
            String contactName = instantMessage.getDisplayName();

	        // The sender's display name is announced only when it is non-blank and the contacts
	        // manager allows that number and name pair.
	        if (!StringUtils2.isBlank(contactName) && checkContactAllowed(PhoneNumber.parse(contact), contactName)) {
		        EventBus.getDefault().post(new ParticipantInfoEvent(chatId, contact, contactName));
	        }
            Timber.d("Processing incoming group chat message from  %1$s (%2$s); groupChatId: %3$s ; chatMsgId: %4$s; chatMsg: %5$s",
		            contact, contactName, chatId, messageId, msg);
            // Falls back to the device clock when the server sent no date.
            long timestamp = serverDate != null ? serverDate.getTime() : Calendar.getInstance().getTimeInMillis();

            // A chat on screen is marked read at once and may send a displayed report; otherwise a
            // notification is shown. MessageReceivedEvent is posted in both cases.
            if (chatManager.isChatInForeground(chatId)) {
	            String peer = chatId.peer;
                sendDisplayedNotification(chatId, messageId, instantMessage.isImdnDisplayedRequested());
            } else {
                Timber.d("Notification: message: %1$s ; groupChatId: %2$s", msg, chatId);
                this.notifier.showTextNotification(historyId, chatId, contact, msg);
            }
            EventBus.getDefault().post(new MessageReceivedEvent(chatId, contact, msg, historyId, timestamp));
            return true;
        } else {
            return handleIncomingGroupMessage(chatId, instantMessage);
        }
    }

    /**
     * Sends a stored outgoing message. The group branch returns true in every case; each obstacle
     * ends it, mostly by queueing the message: API not ready, no session (queued and rejoined
     * unless the chat is closed, in which case the message is marked failed), a pending session,
     * earlier queued messages, no online participants under the settings check, or a send that
     * fails. One-to-one IDs go to sendOneToOneMessage; other IDs return false.
     */
    public final boolean sendMessage(ChatId chatId, String chatMessageId) {
	    if (chatId.isGroupChat()) {
	        if (!chatId.isGroupChat() || StringUtils2.isBlank(chatMessageId)) {
	            Timber.i("Unable to send group chat message. Invalid chat ID (%1$s) or message (%2$s)", chatId, chatMessageId);
	            return true;
	        }

	        ChatMessage chatMessage = MessagingApi3.getChatMessage(chatMessageId);
	        if (chatMessage == null) {
		        Timber.i("Unable to send group chat message. Invalid chat message (%1$s)", chatMessageId);
		        return true;
            }
	        if (!MessagingApi2.isReady()) {
	            Timber.i("Unable to send group chat message. There is no valid connection  (%1$s)", chatId);
	            queueMessage(chatId, chatMessageId);
                return true;
            }

	        Chat chatInfo = getGroupSession(chatId);
	        if (chatInfo == null) {
	            Timber.i("Group chat session (id: %1$s) is not connected, so try to rejoin the group chat and add message to pending tasks.", chatId);
		        // The message is queued before the rejoin request, so it is already waiting in the
		        // queue when the chat comes back.
		        if (!MessagingApi.isClosed(chatId)) {
			        queueMessage(chatId, chatMessageId);
			        Timber.i("Group chat rejoin: %1$s", chatId);
			        this.chatManager.rejoinGroupChat(chatId, true);
			        return true;
		        }
		        Timber.i("Group chat was inactive, so it was not possible to send chat message to: %1$s ; msgId: %2$s", chatId, chatMessageId);
		        markMessageFailed(chatId, chatMessageId);
		        return true;
            }

	        if (hasPendingGroupSession(chatInfo)) {
	            Timber.i("Unable to send Group message. Session is still pending. { chatID: %1$s ; msgId: %2$s}", chatId, chatMessageId);
		        queueMessage(chatId, chatMessageId);
		        return true;
            }

	        // A new message goes behind any that are still queued, which keeps the send order.
	        List<String> queuedMessages = MessagingApi3.getQueuedMessages(chatId);
	        if (CollectionUtils.isNotEmpty(queuedMessages)) {
	            Timber.i("Unable to send Group message. Session has some messages in queue to process. { chatID: %1$s ; msgId: %2$s }", chatId, chatMessageId);
		        queueMessage(chatId, chatMessageId);
		        return true;
            }

            // Without group store-and-forward support, a group with nobody online queues the
            // message, but only when isAlbatrosRelease is also on.
            if (!RcsSettings.getInstance().isGroupChatStoreForwardSupported()) {
	            if (!hasOnlineParticipants(chatId) && RcsSettings.getInstance().isAlbatrosRelease()) {
		            Timber.i("Unable to send Group message. Session doesn't have participants online. { chatID: %1$s ; msg: %2$s }", chatId, chatMessageId);
		            queueMessage(chatId, chatMessageId);
		            return true;
                }
            }

	        // A message that the session refuses is queued rather than failed, so a later queue
	        // run retries it.
	        if (!sendOnSession(chatInfo, chatMessageId)) {
	            Timber.i("Sending of Group message in an ongoing session failed. Queue the message { chatID: %s ; msgId: %s }", chatId, chatMessageId);
		        queueMessage(chatId, chatMessageId);
		        return true;
            }

	        Timber.i("Send message: {number=%1$s, msgId=%2$s, new_session=false}", chatId, chatMessageId);
            return true;
        } else if (!chatId.isSingleChat()) {
            return false;
        } else {
	        return sendOneToOneMessage(chatId, chatMessageId);
        }
    }

    /**
     * Registers for events once, marks the controller running and asks ChatManager to process
     * pending tasks. Registration delivers already posted sticky events, such as FlagValue, SMS
     * and MMS, so those handlers may run during this call.
     */
    @Override
    public final void onStart() {
        if (!this.started) {
            super.onStart();
            this.started = true;
            EventBus.getDefault().register(this);
            this.running = true;
	        this.chatManager.triggerTaskProcessing();
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Translates a stored MessageStatus into the numeric codes used across this controller.
     * Several statuses share a code: RECEIVED, REPORT_REQUESTED and DELIVERED give 12; the three
     * TERMINATED variants give 4; the two DISPLAYED variants give 13; CHAT_INITIATED,
     * CHAT_INVITED, STARTED and any unlisted status give 10. QUEUED gives 17, the code
     * queueMessage and markMessageQueued broadcast.
     */
    static int mapStateToDeliveryCode(MessageStatus messageStatus) {
        switch (messageStatus) {
            case DRAFT:
                return 0;
            case SENT:
                return 11;
            case RECEIVED:
	        case REPORT_REQUESTED:
                return 12;
	        case DELIVERED:
		        return 12;
	        case PAUSED:
		        return 20;
	        case IN_PROGRESS:
		        return 2;
	        case FAILED:
		        return -1;
            case CANCELED:
                return 5;
	        case TERMINATED:
	        case TERMINATED_BY_REMOTE:
	        case TERMINATED_BY_USER:
		        return 4;
	        case DISPLAYED:
	        case DISPLAYED_AND_REPORT_REQUESTED:
		        return 13;
	        case CHAT_INITIATED:
	        case CHAT_INVITED:
	        case STARTED:
		        return 10;
	        case QUEUED:
		        return 17;
	        case SENT_AS_SMS:
		        return 15;
	        case SENT_AS_MMS:
		        return 23;
	        case ALL_DELIVERED:
		        return 18;
	        case ALL_DISPLAYED:
		        return 22;
	        case REJECTED_BY_MAX_SIZE:
		        return 19;
            default:
                return 10;
        }
    }

	/**
	 * Passes the user's answer on an SMS fallback authorization for the message behind historyId
	 * to MessagingApi2, addressed to the chat's peer. Returns false when the entry has no stored
	 * message ID or the call throws, true otherwise.
	 */
	public final boolean answerSmsFallback(ChatId chatId, HistoryId historyId, boolean userConfirmation) {
        try {
            String chatMessageId = this.historyStore.getMessageId(historyId);
            if (chatMessageId == null) {
                return false;
            }
            MessagingApi2.setMessagingAuthorization(!historyId.getType().isMessage() && !historyId.getType().isLocation()
	        ? PhoneNumber.parse(chatId.peer)
	        : PhoneNumber.parse(chatId.peer), chatMessageId, userConfirmation);
            return true;
        } catch (Exception e) {
            Timber.i(e, "Unable to answer to sms fallback authorization.", new Object[0]);
            return false;
        }
    }

    /**
     * Handles a location push outside group chats. A message without geolocation data returns
     * false. Otherwise the chat on screen is marked read, or a location notification is shown,
     * then PhoneNumberEvent and GeolocReceivedEvent are posted. The sender is taken from the chat
     * ID, not from the message.
     */
    private boolean handleIncomingLocation(ChatId chatIdentity, GeolocMessage geolocMessage) {
        String chatMsgId = geolocMessage.getMessageId();
        Date serverDate = geolocMessage.getServerDate();
        GeolocPush geolocPush = geolocMessage.getGeoloc();
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(chatMsgId);

        if (geolocPush == null) {
            Timber.w("Empty chat location from  %1$s not processed", chatIdentity);
            return false;
        } else {
            Timber.i("Processing incoming chat location from  %1$s ; location: %2$s ; historyId: %3$s",
		            chatIdentity, geolocPush, historyId);
            Timber.i("Processing incoming location message from  %1$s ; geoLoc: %2$s ; historyId: %3$s",
		            chatIdentity, geolocPush.toString(), historyId);
            long timestamp = serverDate != null ? serverDate.getTime() : Calendar.getInstance().getTimeInMillis();

            if (this.chatManager.isChatInForeground(chatIdentity)) {
	            String peer = chatIdentity.peer;
                sendDisplayedNotification(chatIdentity, chatMsgId, geolocMessage.isImdnDisplayedRequested());
            } else {
                this.notifier.showLocationNotification(historyId, chatIdentity, chatIdentity.peer);
            }
            EventBus.getDefault().post(new PhoneNumberEvent(chatIdentity.peer));
            EventBus.getDefault().post(new GeolocReceivedEvent(chatIdentity, chatIdentity.peer, geolocPush, historyId, timestamp));
            return true;
        }
    }

    /**
     * Group counterpart of handleIncomingLocation: the sender is the message's remote contact, and
     * no PhoneNumberEvent is posted.
     */
    private boolean handleIncomingGroupLocation(ChatId groupChatId, GeolocMessage geolocMsg) {
        String chatMsgId = geolocMsg.getMessageId();
        Date serverDate = geolocMsg.getServerDate();
        GeolocPush geolocPush = geolocMsg.getGeoloc();
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(chatMsgId);
        String contact = geolocMsg.getRemote();

        if (geolocPush == null) {
            Timber.w("Empty chat location from  %1$s not processed", contact);
            return false;
        } else {
            Timber.d("Processing incoming group chat location from  %1$s ; groupChatId: %2$s ; chatMsgId: %3$s; location: %4$s",
	                contact, groupChatId, chatMsgId, geolocPush);
            long timestamp = serverDate != null ? serverDate.getTime() : Calendar.getInstance().getTimeInMillis();

            if (this.chatManager.isChatInForeground(groupChatId)) {
                sendDisplayedNotification(groupChatId, chatMsgId, geolocMsg.isImdnDisplayedRequested());
            } else {
                this.notifier.showLocationNotification(historyId, groupChatId, contact);
            }
            EventBus.getDefault().post(new GeolocReceivedEvent(groupChatId, contact, geolocPush, historyId, timestamp));
            return true;
        }
    }

    /**
     * Group invites go to processGroupInvite by session ID. For one-to-one invites the first
     * message is handled like a received message, location or text. The session is then joined
     * only when auto-accept is off, the invite did not come from a notification and the chat is on
     * screen; in every other case true is returned and the session is left as it is.
     */
    public final boolean handleChatInvite(@NonNull ChatId chatId, @NonNull String chatSessionId, @NonNull InstantMessage initialMessage, boolean isOnNotification) {
        if (chatId.isGroupChat()) {
            return processGroupInvite(chatSessionId);
        }
        if (!chatId.isSingleChat()) {
            return false;
        }
        if (initialMessage != null) {
            if (ChatUtils.isGeolocMessage(initialMessage)) {
                handleIncomingLocation(chatId, (GeolocMessage) initialMessage);
            } else {
                handleIncomingGroupMessage(chatId, initialMessage);
            }
        }
        if (!this.chatAutoAccepted && !isOnNotification && this.chatManager.isChatInForeground(chatId)) {
            return joinSession(getSessionById(chatSessionId));
        }
        return true;
    }

    /**
     * Handles text for chats that receiveMessage and handleChatInvite do not treat as group chats.
     * A null text returns false; the sender is the message's remote contact. Foreground chats are
     * marked read, others notified, and MessageReceivedEvent is posted either way.
     */
    private boolean handleIncomingGroupMessage(ChatId chatIdentity, InstantMessage instantMessage) {
        String chatMsg = instantMessage.getTextMessage();
        String chatMsgId = instantMessage.getMessageId();
        Date serverDate = instantMessage.getServerDate();
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(chatMsgId);
        String contact = instantMessage.getRemote();

        if (chatMsg == null) {
            Timber.w("Empty chat message from %1$s not processed", contact);
            return false;
        }
        Timber.i("Processing incoming chat message from  %1$s ; chatMsg: %2$s ; historyId: %3$s",
		        chatIdentity, chatMsg, historyId);

        long timestamp = serverDate != null ? serverDate.getTime() : Calendar.getInstance().getTimeInMillis();

        if (this.chatManager.isChatInForeground(chatIdentity)) {
	        String peer = chatIdentity.peer;
            sendDisplayedNotification(chatIdentity, chatMsgId, instantMessage.isImdnDisplayedRequested());
        } else {
            this.notifier.showTextNotification(historyId, chatIdentity, contact, chatMsg);
        }
        EventBus.getDefault().post(new MessageReceivedEvent(chatIdentity, contact, chatMsg, historyId, timestamp));
        return true;
    }

    /**
     * Sends the typing indicator on the chat's current session. The one-to-one lookup leaves out
     * store-and-forward sessions. Returns false with no session, when the session is neither
     * established nor pending, when the send reports failure, or on an exception.
     */
    public final boolean sendComposing(ChatId chatId, boolean isTyping) {
        Chat chatSession = chatId.isGroupChat() ? getGroupSession(chatId) : chatId.isSingleChat() ? getOneToOneSession(chatId, false) : null;

        if (chatSession == null) {
            Timber.i("No session info for send composing to, %1$s", chatId);
            return false;
        }
        try {
            return (chatSession.isSessionEstablished() || chatSession.isSessionPending())
				&& chatSession.sendIsComposingStatus(isTyping);
        } catch (Exception e) {
            Timber.e(e, "Error send composing to, %1$s", chatId);
            return false;
        }
    }

    /**
     * Removes the device's SMS and MMS of a one-to-one chat.
     */
    public final void deleteXmsConversation(ChatId chatId) {
        // Group chat IDs are ignored; only a single chat's peer has a device conversation to
        // delete.
        if (chatId.isSingleChat()) {
            this.alternativeManager.deleteConversation(chatId.peer, Long.MAX_VALUE);
        }
    }

	/**
	 * Acts only on a stored vCard message whose content is a file-transfer SMS; anything else is
	 * ignored. The SMS record is flagged as fallback first if it is not yet. Accepting downloads
	 * the file through FileTransferSmsListener; declining deletes the history entry and posts a
	 * HistoryEvent with code 5.
	 */
	public final void handleSmsFallback(@NonNull ChatId chatId, @NonNull HistoryId historyId, boolean userConfirmation) {
        ChatMessage chatMessage = this.historyStore.getChatMessageById(historyId);
        if (chatMessage != null && chatMessage.isVcard()) {
            FileTransferUtils fileTransferUtils = FileTransferUtils.INSTANCE;
            if (FileTransferUtils.isFileTransferSms(chatMessage.getContent())) {
                if (!SmsMetadata.isSmsFallback(historyId.getRecordId())) {
                    Timber.i("SMS not marked as fallback yet...");
                    SmsMetadata.addAsSmsFallback(historyId.getRecordId(), 0);
                }
                if (userConfirmation) {
                    FileTransferUtils.downloadFile(chatMessage.getContent(), new FileTransferSmsListener(this, historyId, chatId));
                } else {
                    this.historyStore.deleteHistoryEntry(chatId, historyId);
                    EventBus.getDefault().post(new HistoryEvent(chatId, historyId, 5));
                }
            }
        }
    }

    /**
     * True only for a group chat whose chosen session reports established; a lookup or check that
     * throws counts as not established.
     */
    public final boolean isGroupSessionEstablished(ChatId chatId) {
        return chatId.isGroupChat() && hasEstablishedSession(getGroupSession(chatId));
    }

    /**
     * Tries to bring a group chat back online. A closed chat not marked to leave returns true with
     * nothing done; a closed chat marked to leave continues, matching leaveGroupChat, which marks
     * a chat to leave and then requests a rejoin. No stored participants, or an established or
     * pending session, returns false. Exceptions are logged and give false.
     */
    public final boolean rejoinGroupChat(ChatId groupChatId, boolean isReImportant) {
        boolean result = false;

        try {
            if (MessagingApi.isClosed(groupChatId) && !MessagingApi.isMarkedToLeave(groupChatId)) {
                Timber.i("Unable to rejoin an already closed Group Chat.");
                return true;
            }
            if (CollectionUtils.isEmpty(MessagingApi.getParticipants(groupChatId))) {
                Timber.i("Error '(groupChatParticipants==null or is empty)' while rejoining group chat. Group Chat Id: %1$s", groupChatId);
                return false;
            }

	        if (hasPendingGroupChatSession(groupChatId)) {
	            Timber.i("Group chat session is established or pending so cannot be rejoined.");
		        return false;
            }

            // When isRejoinable reports true, no rejoin is attempted. With isReImportant set the
            // chat is passed to chatManager.restartGroupChat; otherwise it is only logged. Both
            // return true.
            if (MessagingApi.isRejoinable(groupChatId)) {
                if (isReImportant) {
                    Timber.i("Group chat without rejoin ID, aborting rejoin and doing a restart. ChatID: %1$s", groupChatId);
                    this.chatManager.restartGroupChat(groupChatId);
                    return true;
                }
                Timber.i("Group chat without rejoin ID, aborting rejoin. ChatID: %1$s", groupChatId);
            } else {
                // The rejoined session is cached with its listener; a null result is only logged
                // by registerSession, yet the method still returns true.
                registerSession(MessagingApi2.rejoinGroupChat(groupChatId.peer));
            }
            result = true;
        } catch (Exception e) {
            Timber.e(e, "Error while rejoining group chat. groupChatId: %1$s", groupChatId);
        }
        return result;
    }

    /**
     * Adds numbers to a group chat's established session. Returns false for a non-group ID, an
     * empty list, a requested rejoin or a session not yet established. Returns true when added,
     * when the chat is closed (after a toast) and also when the add throws.
     */
    public final boolean addParticipants(String[] contacts, ChatId groupChatId) {
        if (!groupChatId.isGroupChat()) {
	        Timber.i("Can't add participants to group chat. Invalid group chat id. {groupChatId: %1$s, participants: %2$s}", groupChatId, contacts);
            return false;
        }
        if (CollectionUtils.isEmpty(contacts)) {
            Timber.w("Ignore, invalid number of participants on groupChatId: %1$s", groupChatId);
            return false;
        }
	    Chat chatInfo = getGroupSession(groupChatId);

	    if (chatInfo == null) {
	        Timber.i("Group chat session (id: %1$s) is not connected, so try to rejoin the group chat and add participants to pending tasks.", groupChatId);
            if (!MessagingApi.isClosed(groupChatId)) {
                this.chatManager.rejoinGroupChat(groupChatId, true);
                return false;
            }
            Timber.i("Group chat was closed by the user, so it was not possible to add participant to: %1$s ; participants: %2$s", groupChatId, contacts);
            Toast.makeText(RcsApplication.getInstance(), R.string.group_chat_add_participants_error, Toast.LENGTH_LONG).show();
            return true;
        }
        try {
            if (chatInfo.isSessionEstablished()) {
                chatInfo.addParticipants(PhoneNumbers.toPhoneNumberList(contacts));
                Timber.d("Add participants to group chat session %1$s", groupChatId);
                return true;
            }
            Timber.i("Add participants to group chat session %1$s not possible as session is not yet established", groupChatId);
            return false;
        } catch (Exception e) {
            Timber.e(e, "Error adding participants to a group chat session");
            return true;
        }
    }

	/**
	 * Creates a group chat on the server, or stores it as queued when the API is not ready. The
	 * chat's temporary ID is the participants array string, e.g. ["111", "222"] gives "[111,
	 * 222]", or originalChatId when one is given. ChatManager and a ChatIdChangedEvent then swap
	 * that ID for the server's chat ID. Any exception gives false.
	 */
	public final boolean startGroupChat(String[] participants, String chatSubject, String originalChatId) {
        try {
            if (!MessagingApi2.isReady()) {
	            Timber.i("Unable to initiate group chat. Api not ready");
	            return queueGroupChatStart(participants, chatSubject);
            }

	        Chat chatInfo = MessagingApi2.createGroupChat(PhoneNumbers.toPhoneNumberArray(participants), chatSubject);
	        registerSession(chatInfo);
	        String serverId = chatInfo.getChatId().peer;
	        String queuedId = Arrays.toString(participants);

	        if (!StringUtils2.isBlank(originalChatId)) {
	            // A chat that was queued before also has its stored record moved to the server ID.
	            RichMessaging.getInstance().updateQueuedGroupChat(originalChatId, serverId);
		        queuedId = originalChatId;
            }
	        this.chatManager.updateChatId(queuedId, serverId);

	        EventBus.getDefault().post(new ChatIdChangedEvent(ChatIdFactory.groupChatId(queuedId), ChatIdFactory.groupChatId(serverId)));
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "Error while initiating group chat. groupChatId: %1$s ; Subject: %2$s", participants, chatSubject);
            return false;
        }
    }

    /**
     * Updates the subject on an established session and returns true. A session not yet
     * established returns false; no session requests a rejoin and returns false unless the chat is
     * closed. A closed chat, or an exception while updating, falls through to post
     * ChatMessagesReadEvent and return true.
     */
    public final boolean updateGroupSubject(ChatId groupChatId, @Nullable String subject) {
	    if (!groupChatId.isGroupChat()) {
		    Timber.i("Can't update group chat subject. Invalid group chat id. {groupChatId: %1$s}", groupChatId);
		    return false;
	    }

	    Chat chatInfo = getGroupSession(groupChatId);
	    if (chatInfo != null) {
	        try {
	            if (chatInfo.isSessionEstablished()) {
	                chatInfo.updateGroupSubject(subject);
		            return true;
	            }
		        Timber.i("Update group chat session %1$s not possible as session is not yet established", groupChatId);
		        return false;
	        } catch (Exception e) {
		        Timber.e(e, "Error updating group chat session subject");
	        }
	    } else {
		    Timber.i("Group chat session (id: %1$s) is not connected, so try to rejoin the group chat and add update to pending tasks.", groupChatId);
		    if (!MessagingApi.isClosed(groupChatId)) {
			    this.chatManager.rejoinGroupChat(groupChatId, true);
			    return false;
		    }
		    Timber.i("Group chat was closed by the user, so it was not possible to update subject to: %1$s ; subject: %2$s", groupChatId, subject);
	    }

	    EventBus.getDefault().post(new ChatMessagesReadEvent(groupChatId));
	    return true;
    }

    /**
     * Same flow as updateGroupSubject for the group icon, except that the fall-through case posts
     * ChatOpenedEvent.
     */
    public final boolean updateGroupIcon(ChatId groupChatId, @Nullable String imagePath) {
        if (!groupChatId.isGroupChat()) {
	        Timber.i("Can't update group chat icon. Invalid group chat id. {groupChatId: %1$s}", groupChatId);
            return false;
        }

	    Chat chatInfo = getGroupSession(groupChatId);
	    if (chatInfo != null) {
	        try {
	            if (chatInfo.isSessionEstablished()) {
	                chatInfo.updateGroupIcon(imagePath);
		            return true;
	            }
		        Timber.i("Update group chat session %1$s not possible as session is not yet established", groupChatId);
		        return false;
	        } catch (Exception e) {
		        Timber.e(e, "Error updating group chat session icon");
	        }
	    } else {
		    Timber.i("Group chat session (id: %1$s) is not connected, so try to rejoin the group chat and add update to pending tasks.", groupChatId);
		    if (!MessagingApi.isClosed(groupChatId)) {
			    this.chatManager.rejoinGroupChat(groupChatId, true);
			    return false;
		    }
		    Timber.i("Group chat was closed by the user, so it was not possible to update icon to: %1$s ; imagePath: %2$s", groupChatId, imagePath);
	    }

	    EventBus.getDefault().post(new ChatOpenedEvent(groupChatId));
	    return true;
    }

    /**
     * Sends displayed notifications for everything received up to now. One-to-one chats pass
     * deleteNotification true to the store, group chats false; other IDs do nothing.
     */
    public final void markLatestRead(ChatId groupChatId) {
        if (groupChatId.isSingleChat()) {
	        String peer = groupChatId.peer;
            markMessagesDisplayed(groupChatId, System.currentTimeMillis(), true);
        } else if (groupChatId.isGroupChat()) {
	        String peer = groupChatId.peer;
            markMessagesDisplayed(groupChatId, System.currentTimeMillis(), false);
        }
    }

    /**
     * The lookup also caches a session found in MessagingApi2, through getSessionById.
     */
    public final boolean checkAutoCreatedSession(String sessionId) {
        if (getSessionById(sessionId) != null) {
            return true;
        }
        Timber.i("Received chat session automatically created but not found - {sessionID: %1$s}", new Object[]{sessionId});
        return false;
    }

    /**
     * One-to-one chats use the global geolocation push setting. Group chats ask the current
     * session and fall back to the setting when there is no session, but answer false when asking
     * the session throws. Invalid IDs give false.
     */
    public final boolean supportsGeolocPush(ChatId chatId) {
        if (!chatId.isValid()) {
            Timber.i("Can't get session information if supports Geolocation PUSH. Invalid chat id.");
            return false;
        } else if (chatId.isSingleChat()) {
            return RcsSettings.getInstance().isGeoLocationPushSupported();
        } else {
	        if (!chatId.isGroupChat()) {
		        return false;
	        }

	        Chat session = getGroupSession(chatId);
	        if (session != null) {
	            try {
		            return session.isGeolocPushSupported();
                } catch (Exception e) {
		            Timber.i("Can't check if currently session supports Geolocation PUSH to phone number: %1$s", chatId);
		            return false;
	            }
	        }
	        Timber.i("No chat session info not found to chatId: %1$s", chatId);
            return RcsSettings.getInstance().isGeoLocationPushSupported();
        }
    }

    /**
     * Hands each draft group chat that still has stored info to ChatManager for starting, with its
     * participants and subject; drafts without info are skipped. Synchronized on the controller,
     * like rejoinActiveGroupChats, so the two do not run at the same time.
     */
    private synchronized void startQueuedGroupChats() {
        Set<ChatId> chatIds = groupChatStore.getDraftChats();
        Timber.i("Try to start all queued group chats (count: %1$s).", chatIds.size());

        for (ChatId chatId : chatIds) {
            GroupChatInfo info = MessagingApi.getGroupChatInfo(chatId);
            if (info != null) {
                Timber.i("Starting queued GC. Subject: " + info.getSubject() + " ChatId: " + chatId);
                chatManager.startQueuedGroupChat(chatId, info.getParticipants().toArray(new String[info.getParticipants().size()]), info.getSubject());
            }
        }
    }

	/**
	 * Walks every rejoinable group chat. A chat with an established session only has its queue
	 * processed; every other chat, including one whose check throws, gets a rejoin request.
	 */
	private synchronized void rejoinActiveGroupChats() {
        Set<ChatId> chatIds = groupChatStore.getRejoinableChats();
        Timber.i("Try rejoin all active group chats (count: %1$s).", chatIds.size());

        for (ChatId chatId : chatIds) {
            Chat currentSession = getGroupSession(chatId);
            if (currentSession != null) {
                try {
                    // An online session needs no rejoin. The chat's queued messages are sent and it
                    // is skipped.
                    if (currentSession.isSessionEstablished()) {
	                    this.chatManager.processQueuedMessages(chatId);
		                continue;
	                }
                } catch (Exception e) {
		            Timber.e(e, "Checking subscription failed");
	            }
            }
	        // Restart on session not found is requested only when messages are waiting: two queued
	        // messages give true, an empty queue gives false.
	        boolean restartOnNotFound = CollectionUtils.isNotEmpty(MessagingApi3.getQueuedMessages(chatId));
	        Timber.i("Add rejoin group chat (id: %1$s) to pending actions, with restart option %2$s on session not found.",
		            chatId, restartOnNotFound ? "enabled" : "disabled");
	        chatManager.rejoinGroupChat(chatId, restartOnNotFound);
        }
    }

    public static boolean isMessagingApiReady() {
        return MessagingApi2.isReady();
    }

    /**
     * Starts a one-to-one session for a chat with queued messages. Returns true when the queue is
     * empty, a session already exists or a new one was started; false for a non-single ID, an API
     * that is not ready or a failed start. When a session already exists the method returns at
     * once without sending anything itself.
     */
    private boolean sendQueuedOneToOne(ChatId singleChatId) {
	    if (!singleChatId.isSingleChat()) {
	        return false;
        }

	    List<String> queuedMessage = MessagingApi3.getQueuedMessages(singleChatId);
	    if (CollectionUtils.isEmpty(queuedMessage)) {
	        return true;
        }
	    if (!MessagingApi2.isReady()) {
	        Timber.w("Unable to send 1-2-1 chat message in queue. Messaging API not ready. {start: %s, running: %s, api-ready: %s}",
			        started, running, isMessagingApiReady());
	        return false;
        }

	    // Holding sessionLock keeps this check-then-create from overlapping sendOneToOneMessage
	    // for the same peer.
	    synchronized (this.sessionLock) {
	        Chat chatInfo = getOneToOneSession(singleChatId, false);
	        if (chatInfo == null) {
	            Timber.d("Send 1-2-1 chat messages in queue. { chatID: %1$s }", singleChatId);

	            try {
		            // The new session is cached right away so its listener is attached before any
		            // of its events are handled.
		            Chat newSession = MessagingApi2.startQueuedChat(PhoneNumber.parse(singleChatId.peer));
		            registerSession(newSession);
		            InstantMessage chatMessage = newSession.getFirstMessage();

		            if (chatMessage == null) {
		                Timber.d("FirstMessage after send invite is null!", new Object[0]);
		                return true;
		            }
		            String chatMessageId = chatMessage.getMessageId();
                } catch (Exception ex) {
		            Timber.e(ex, "Error while initiating 1-2-1 chat session from queue: %s", singleChatId);
		            return false;
	            }
            }
            return true;
        }
    }

	/**
	 * Drains a group chat's queue in order over its established session. A closed chat has its
	 * queue failed and returns true. For each message: stop with false if the session turns
	 * pending or the online-participant check fails; file, vCard and sticker messages go to
	 * ChatManager.sendPendingMessage; text and location messages are sent on the session. Example:
	 * queue [text a, vCard b, text c refused] sends a, hands b over, marks c failed and returns
	 * false. One-to-one IDs go to sendQueuedOneToOne.
	 */
	public final boolean processQueuedMessages(ChatId chatId) {
	    if (chatId.isGroupChat()) {
            if (!chatId.isGroupChat()) {
	            return false;
            }

		    if (!ensureGroupChatOpen(chatId)) {
			    return true;
		    }
		    if (!MessagingApi2.isReady()) {
			    Timber.d("Fails to send group chat messages in queue: Api is not ready. { chatID: %1$s }", chatId);
			    return false;
		    }

		    List<String> queuedMessages = MessagingApi3.getQueuedMessages(chatId);
		    if (CollectionUtils.isEmpty(queuedMessages)) {
			    return true;
		    }
		    Timber.d("Send group chat messages in queue. { chatID: %1$s }", chatId);

		    Chat chatInfo = getGroupSession(chatId);
		    // An established but unsubscribed session passes this check, yet the loop stops at its
		    // first non-blank message, because hasPendingGroupSession counts such a session as
		    // pending.
		    if (chatInfo != null && hasEstablishedSession(chatInfo)) {
			    for (String queuedMessage : queuedMessages) {
				    if (!StringUtils2.isBlank(queuedMessage)) {
					    if (hasPendingGroupSession(chatInfo)) {
						    Timber.w("Send group chat messages in queue. Abort queue processing. Pending session. { chatID: %1$s }", chatId);
						    return false;
					    }
					    if (!RcsSettings.getInstance().isGroupChatStoreForwardSupported()) {
						    if (!hasOnlineParticipants(chatId) && RcsSettings.getInstance().isAlbatrosRelease()) {
								Timber.w("Send group chat messages in queue. Abort queue processing. No participants online. { chatID: %1$s }", chatId);
							    return false;
                            }
                        }
					    Timber.i("Send group chat messages in queue. Trying send queue message. { chatID: %1$s, msgID: %2$s }", chatId, queuedMessage);
					    HistoryId historyId = historyStore.findHistoryIdByMessageId(queuedMessage);
					    // A message with no history entry is skipped and the loop moves on to the
					    // next one.
					    if (historyId == null) {
						    Timber.w("Send group chat messages in queue. Couldn't find message information. { chatID: %1$s, msgID: %2$s }", chatId, queuedMessage);
					    } else {
						    ChatMessageType type = historyId.getType();
						    if (type == ChatMessageType.GROUPCHAT_FT_OUT || type == ChatMessageType.GROUPCHAT_MESSAGE_VCARD_OUT || type == ChatMessageType.GROUPCHAT_MESSAGE_STICKER_OUT) {
							    Timber.i("Send new group chat file/v-card transfer in queue. { chatID: %1$s, msgID: %2$s }", chatId, queuedMessage);
							    chatManager.sendPendingMessage(chatId, queuedMessage);
						    } else {
							    // any other message type fails the queue processing
							    if ((type != ChatMessageType.GROUPCHAT_MESSAGE_OUT && type != ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_OUT)
									    || !sendOnSession(chatInfo, queuedMessage)) {
								    markMessageFailed(chatId, queuedMessage);
								    Timber.w("Send group chat messages in queue. Abort queue processing. Last message processed has failed. { chatID: %s, msgID: %s, type: %s }", chatId, queuedMessage, type);
								    return false;
                                }
							    Timber.i("Send new group chat message in queue. { chatID: %1$s, msgID: %2$s }", chatId, queuedMessage);
		                    }
	                    }
                    }
                }
            }
            else {
                // chatInfo may be null here, which counts as not pending, so a missing session
                // always leads to a rejoin; a pending session returns false and waits.
                if (hasPendingGroupSession(chatInfo)) {
                    return false;
                }
                Timber.i("Send group chat messages in queue. No session found. Trying rejoin. { chatID: %1$s }", chatId);
                this.chatManager.rejoinGroupChat(chatId, true);
                return false;
            }
	        return true;
        } else if (chatId.isSingleChat()) {
            return sendQueuedOneToOne(chatId);
        } else {
            return false;
        }
    }

	/**
	 * Group chats are left through leaveGroupChat, one-to-one chats closed through
	 * closeOneToOneChat; other IDs give false.
	 */
	public final boolean leaveChat(ChatId chatId) {
        if (chatId.isGroupChat()) {
            return leaveGroupChat(chatId);
        }
        return chatId.isSingleChat() && closeOneToOneChat(chatId);
    }

	/**
	 * Needs stored participants; restarts the chat through MessagingApi2 and caches the returned
	 * session. Exceptions give false.
	 */
	public final boolean restartGroupChat(ChatId groupChatId) {
        try {
            if (CollectionUtils.isEmpty(MessagingApi.getParticipants(groupChatId))) {
                Timber.d("Error '(groupChatParticipants==null or is empty)' while restarting group chat. Group Chat Id: %1$s", groupChatId);
                return false;
            }
            registerSession(MessagingApi2.restartGroupChat(groupChatId.peer));
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "Error while restarting group chat. groupChatId: %1$s", groupChatId);
            return false;
        }
    }

    /**
     * Marks a message queued and broadcasts 17; when the store refuses the mark it marks the
     * message failed and broadcasts 21 instead. One-to-one chats are queued only when the
     * IM-always-on setting is on. Invalid chat IDs and blank message IDs return false without
     * touching the message; true means a state was broadcast.
     */
    public final boolean queueMessage(ChatId chatId, String chatMessageId) {
	    if (!chatId.isSingleChat() && !chatId.isGroupChat()) {
	        return false;
        }
	    if (chatId.isSingleChat() && !RcsSettings.getInstance().isImAlwaysOn()) {
	        return false;
        }
	    if (StringUtils2.isBlank(chatMessageId)) {
	        return false;
        }

	    int deliveryState;
	    Timber.i("Process as queued message - { chatID: %1$s ; msgID: %2$s }", chatId, chatMessageId);
	    if (RichMessaging.getInstance().markChatMessageAsQueued(chatMessageId)) {
	        deliveryState = 17;
        } else {
	        Timber.w("No possible queue message - { chatID: %1$s ; msgID: %2$s }", chatId, chatMessageId);
	        RichMessaging.getInstance().markChatMessageFailed(chatMessageId);
	        deliveryState = 21;
        }

	    setMessageDeliveryState(chatId, chatMessageId, deliveryState);
	    return true;
    }

	/**
	 * A closed group has every queued message marked failed and gives false, so callers stop
	 * processing it; an open chat gives true.
	 */
	public final boolean ensureGroupChatOpen(ChatId groupChatId) {
        if (MessagingApi.isClosed(groupChatId)) {
            invalidateQueuedMessages(groupChatId);
            return false;
        }
        return true;
    }

	/**
	 * Drops Picasso's cached image for the group picture URI, so the next load of that URI fetches
	 * it again; other IDs are ignored.
	 */
	final void invalidateGroupPicture(@NonNull ChatId chatId) {
	    if (!chatId.isGroupChat()) {
	        return;
        }
	    imageLoader.invalidate(GroupChatPictureHandler.buildIdUri(chatId.peer));
    }

	@Subscribe(sticky = true)
    public final void onEventReceived(MmsNotificationHolderCopy holder) {
        // The sticky event is removed first, so it is handled once and not delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(holder);
        if (StringUtils2.isBlank(holder.getContact())) {
            Timber.w("MMS message sender contact is invalid");
        } else {
            Timber.i("Processing incoming MMS message from  %1$s", holder.getContact());
            ChatId chatId = ChatIdFactory.singleChatId(holder.getContact());
            // A notification is shown only when the sender's chat is not on screen and the sender
            // is not blocked.
            if (!this.chatManager.isChatInForeground(chatId) && !ContactBlockingManager.isBlocked(PhoneNumber.parse(holder.getContact()))) {
                this.notifier.showMmsNotification(holder.getHistoryId(), chatId, holder.getNotification(), holder.getAutoRetry());
            }
        }
    }

	@Subscribe(sticky = true)
    public final void onEventReceived(SmsPayload messagePayload) {
        // Removed at once for the same reason as the MMS holder, so one SMS is not handled twice.
        EventBus.getDefault().removeStickyEvent(messagePayload);
        if (StringUtils2.isBlank(messagePayload.getMessage())) {
            Timber.w("Empty SMS message from  %1$s not processed", messagePayload.getOriginator());
            return;
        }

        Timber.i("Processing incoming SMS message from  %1$s ; smsMsg: %2$s; historyId: %3$s",
		        messagePayload.getOriginator(), messagePayload.getMessage(), messagePayload.getHistoryId());

        // Blocked senders are ignored entirely: no auto-accept and no notification.
        if (!ContactBlockingManager.isBlocked(PhoneNumber.parse(messagePayload.getOriginator()))) {
	        ChatId sourceChat = ChatIdFactory.singleChatId(messagePayload.getOriginator());
	        boolean isFileTransfer = FileTransferUtils.isFileTransferSms(messagePayload.getMessage());
            long fileSize = 0;
            boolean fileShareAutoAccepted = false;

	        // fileSize is assigned only inside this condition, and && skips it for non-file
	        // messages, which keep 0. Auto-accept depends only on the size check, so it happens
	        // even when the chat is on screen.
	        if (isFileTransfer && StorageUtils.isFileShareAutoAccepted(fileSize = FileTransferUtils.getFileTransferSize(messagePayload.getMessage()))) {
	            chatManager.acceptFileTransfer(sourceChat, messagePayload.getHistoryId(), true);
		        fileShareAutoAccepted = true;
            }

	        // Off screen, the notification kind is chosen in order: a location link first, then a
	        // file transfer, then plain text.
	        if (!this.chatManager.isChatInForeground(sourceChat)) {
 		        if (LinkMessageParser.isGeolocMessage(messagePayload.getMessage())) {
		            this.notifier.showSmsLocationNotification(messagePayload.getHistoryId(), sourceChat, messagePayload.getMessage());
		            return;
                }

                if (isFileTransfer) {
		            this.notifier.showSmsFileNotification(messagePayload.getHistoryId(), sourceChat, fileSize, fileShareAutoAccepted);
		            return;
                }
                this.notifier.showSmsTextNotification(messagePayload.getHistoryId(), sourceChat, messagePayload.getMessage());
            }
        }
    }

	@Subscribe
    public final void onEventReceived(TitleHolder titleHolder) {
        // The holder's title is passed to ChatManager as the session ID to check.
        this.chatManager.checkAutoCreatedSession(titleHolder.title);
    }

	@Subscribe
    public final void onEventReceived(ChatInvitationEvent chatInvitationEvent) {
        // The contact check runs for every invitation before it is routed.
        checkContactAllowed(chatInvitationEvent.contact, chatInvitationEvent.displayName);

        if (chatInvitationEvent.chatId.isGroupChat()) {
	        // Group invites are accepted through ChatManager with the replaced session ID;
	        // one-to-one invites go to handleSingleChatInvite with the first message and the
	        // store-and-forward flag.
	        this.chatManager.acceptChatInvite(chatInvitationEvent.chatId, chatInvitationEvent.sessionId, chatInvitationEvent.replacedSessionId);
	        return;
        }

        if (chatInvitationEvent.chatId.isSingleChat()) {
	        this.chatManager.handleSingleChatInvite(chatInvitationEvent.chatId, chatInvitationEvent.sessionId, chatInvitationEvent.firstMessage, chatInvitationEvent.storeAndForward);
        }
    }

	@Subscribe
    public final void onEventReceived(StringNumberRecord stringNumberRecord) {
        // Delivery report event: name holds the message ID and text the status. Messages not found
        // are dropped; otherwise the update goes through ChatManager.updateDeliveryStatus with the
        // chat ID stored on the message.
        ChatMessage chatMessage = MessagingApi3.getChatMessage(stringNumberRecord.name);
	    if (chatMessage == null) {
	        Timber.w("Handle message delivery status. Couldn't find message information. { msgID: %1$s }", stringNumberRecord.name);
		    return;
	    }

        ChatId chatId = chatMessage.getChatId();
	    Timber.d("Handle message delivery status { msgId:  %1$s; status: %2$s; chatID: %3$s }",
		        stringNumberRecord.name, stringNumberRecord.text, chatId);
	    chatManager.updateDeliveryStatus(chatId, stringNumberRecord.name, stringNumberRecord.text);
    }

	@Subscribe
    public final void onEventReceived(ChatMessageRecord chatMessageRecord) {
        // Applies code 17, the code queueMessage broadcasts for a queued message.
        applyDeliveryStateForNumber(chatMessageRecord.number, chatMessageRecord.chatId, chatMessageRecord.text, 17);
    }

	@Subscribe
    public final void onEventReceived(ChatEntry chatEntry) {
        // Applies code 11, the code mapStateToDeliveryCode gives SENT and the one that makes
        // broadcastDeliveryState also post a HistoryExportEvent.
        applyDeliveryStateForNumber(chatEntry.number, chatEntry.chatId, chatEntry.text, 11);
    }

	@Subscribe
    public final void onEventReceived(NumberNameRecord numberNameRecord) {
	    // SMS fallback request for a one-to-one chat, with the history entry found by session ID.
	    ChatId chatId = ChatIdFactory.singleChatId(numberNameRecord.number.getNumber());
	    HistoryId historyId = historyStore.findHistoryIdBySessionId(numberNameRecord.name);

	    // With the "never ask again" preference set, the fallback is sent at once as confirmed;
	    // otherwise an open chat gets a HistoryEvent2 and a background chat gets an authorization
	    // notification.
	    if (JoynPreferences.getBooleanPref(RcsApplication.getInstance(), "pref_sms_never_ask_again", false)) {
	        chatManager.sendSmsFallback(chatId, historyId, true);
	        return;
        }

	    if (chatManager.isChatInForeground(chatId)) {
	        EventBus.getDefault().post(new HistoryEvent2(chatId, historyId));
        } else {
	        notifier.showSmsFallbackAuthNotification(chatId, historyId);
        }
    }

	/**
	 * Runs on a background thread. Sends a chat file transfer as an SMS to the record's number.
	 * Entries that are invalid or not chat file transfers are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventReceived(NameNumberRecord nameNumberRecord) {
        HistoryId historyId = historyStore.findHistoryIdByMessageId(nameNumberRecord.name);

		if (!HistoryId.isValid(historyId) || !historyId.getType().isChatFileTransfer()) {
		    return;
        }

	    MessageFileInfo info = historyStore.getMessageFileInfo(historyId);
	    boolean smsFt = ContactsApi2.getContactInfo(nameNumberRecord.number).getCapabilities().isFileTransferSmsSupported();
	    FileTransferUtils fileTransferUtils = FileTransferUtils.INSTANCE;
	    // The URL depends on whether the peer supports SMS file transfer, and
	    // FileSmsFallbackCallback receives the stored file name for the result.
	    String url = FileTransferUtils.getEffectiveFileUrl(info, smsFt);
	    ChatMessage chatMessage = historyStore.getChatMessageById(historyId);
	    String filename = chatMessage.getContent();

	    String message = url;
	    // Without SMS file transfer support the text is the localized ft_fallback_sms_text, one
	    // space, then the URL; with support it is the URL alone.
	    if (!smsFt) {
	        message = RcsApplication.getInstance().getString(R.string.ft_fallback_sms_text) + ' ' +  url;
        }
	    alternativeManager.sendText(nameNumberRecord.number.getNumber(), message, new FileSmsFallbackCallback(this, nameNumberRecord, filename));
    }

    @Subscribe
    public final void onEventReceived(NumberNameEntry numberNameEntry) {
        ChatId chatId = ChatIdFactory.singleChatId(numberNameEntry.number.getNumber());
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(numberNameEntry.name);

        if (JoynPreferences.getBooleanPref(RcsApplication.getInstance(), "pref_sms_never_ask_again", false)) {
            this.chatManager.sendSmsFallback(chatId, historyId, true);
            return;
        } else if (this.chatManager.isChatInForeground(chatId)) {
            EventBus.getDefault().post(new HistoryAckEvent(chatId, historyId));
            return;
        }
        this.notifier.showSmsFallbackAuthNotification(chatId, historyId);
    }

	@Subscribe
    public final void onEventReceived(NameNumberEntry nameNumberEntry) {
        // Sends a text or sticker message as SMS to the entry's number; other message kinds and
        // unknown IDs are ignored.
        ChatMessage chatMessage = MessagingApi3.getChatMessage(nameNumberEntry.name);
        if (chatMessage != null && (chatMessage.isMessage() || chatMessage.isSticker())) {
            String content;
	        if (chatMessage.isSticker()) {
		        // Sticker content is parsed as geolocation data and turned into a geolocation
		        // string before sending.
		        content = LinkMessageParser.toGeolocString(GeolocParser.parse(chatMessage.getContent()));
            } else {
		        content = chatMessage.getContent();
	        }

	        // A null result skips sending and only logs; SmsFallbackMessageCallback receives the
	        // outcome of a sent text.
	        if (content != null) {
	            this.alternativeManager.sendText(nameNumberEntry.number.getNumber(), content, new SmsFallbackMessageCallback(this, chatMessage));
		        return;
            }
	        Timber.d("Not possible send message as SMS fallback. Invalid message {id: %s}", chatMessage.getHistoryId());
        }
    }

	@Subscribe(sticky = true)
    public final void onEventReceived(FlagValue flagValue) {
		// Continues only when the sticky value's empty field is true. The event is not removed, so
		// it is handled again after every onStart that follows an onStop.
		if (!flagValue.empty) {
		    return;
        }
		Timber.i("Handle IMS connected");

		// Draft messages are marked queued and broadcast with code 17, so the queue runs below
		// pick them up.
		HashMap<String, ChatId> queuedMessages = MessagingApi3.getDraftMessages();
		if (!CollectionUtils.isEmpty(queuedMessages)) {
		    Timber.w("Queue draft messages. { total: %1$s }", queuedMessages.size());
		    for (String chatMessageId : queuedMessages.keySet()) {
		        markMessageQueued(queuedMessages.get(chatMessageId), chatMessageId);
            }
        }
		// invalidate queued messages for terminated group chats
		Set<ChatId> terminatedChats = groupChatStore.getTerminatedChats();
		Timber.i("Invalidating all queued inactive group chats (count: %1$s).", terminatedChats.size());
		for (ChatId chatId : terminatedChats) {
		    invalidateQueuedMessages(chatId);
		}

		// One-to-one queues are processed through ChatManager, one chat at a time.
		Set<ChatId> chatIds = MessagingApi.getSingleChatIds();
		if (CollectionUtils.isNotEmpty(chatIds)) {
		    Timber.i("Load chat queues. Single chats: %1$s", TextUtils.join(",", chatIds));
		    for (ChatId chatId : chatIds) {
			    chatManager.processQueuedMessages(chatId);
		    }
        } else {
		    Timber.i("Load chat queues. Single chats: none");
        }

		// Pending displayed reports are sent only when displayed notifications are enabled.
		if (RcsSettings.getInstance().isImDisplayedNotificationActivated()) {
		    for (ChatId chatId : this.historyStore.getReportRequestedChatIds()) {
			    this.chatManager.sendDisplayedReports(chatId);
		    }
	    }

		// Queued group chats are started before active ones are rejoined, and terminated chats'
		// queues were already failed above, so they are not retried.
		startQueuedGroupChats();
		rejoinActiveGroupChats();
    }

	final boolean hasOnlineParticipants(ChatId chatId) {
        // Online participants come from the group chat store; a null or empty list counts as
        // nobody online.
        return CollectionUtils.isNotEmpty(this.groupChatStore.getOnlineParticipants(chatId));
    }

	final void removeSession(String sessionID) {
        // Removing a cached session also detaches its listener; an unknown ID only logs.
        Chat removed = this.sessionsById.remove(sessionID);
        if (removed == null) {
            Timber.i("Unable to remove non-existing session [ sessionID: %1$s ]", sessionID);
        } else {
            removed.removeEventListener();
        }
    }

	final ChatManager getChatManager() {
        return this.chatManager;
    }

	final void invalidateQueuedMessages(ChatId chatId) {
        // Every queued message of the chat is marked failed and broadcast with code -1; an empty
        // queue does nothing.
        List<String> queuedMessages = MessagingApi3.getQueuedMessages(chatId);
        if (CollectionUtils.isEmpty(queuedMessages)) {
            return;
        }

        Timber.w("Invalidating group chat messages in queue. { chatID: %1$s }", chatId);
        for (String queuedMessage : queuedMessages) {
            markMessageFailed(chatId, queuedMessage);
        }
    }

    /**
     * Undoes onStart: unregisters, detaches every cached session's listener, empties the cache and
     * cancels pending delivery timers. After this, onStart can register again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Iterating a synchronizedMap's values needs the map's own lock, so no session is added or
        // removed during the loop.
        synchronized (sessionsById) {
            for (Chat session : sessionsById.values()) {
                session.removeEventListener();
            }
            sessionsById.clear();
        }

        if (CollectionUtils.isNotEmpty(this.deliveryTimeouts)) {
            for (Map.Entry<String, DeliveryTimeoutTask> entry : this.deliveryTimeouts.entrySet()) {
                (entry.getValue()).cancel();
            }
            this.deliveryTimeouts.clear();
        }
        this.started = false;
        this.running = false;
    }

    /**
     * Marks the message read in the store and posts HistoryReferenceEvent whether or not a report
     * follows. A report needs both the sender's IMDN request and the displayed-notification
     * setting. It goes within the chat's established session, with store-and-forward sessions
     * allowed for one-to-one lookups. A found session that is not established sends nothing; with
     * no session, or when sending within it throws, the status goes to the chat's peer without a
     * session.
     */
    private void sendDisplayedNotification(ChatId chatIdentity, String chatMsgId, boolean isImdnDisplayedRequested) {
        MessagingApi3.markChatAsRead(chatMsgId);
        HistoryId historyId = historyStore.findHistoryIdByMessageId(chatMsgId);
        EventBus.getDefault().post(new HistoryReferenceEvent(chatIdentity, historyId));

        if (!isImdnDisplayedRequested || !RcsSettings.getInstance().isImDisplayedNotificationActivated()) {
            Timber.d("Do not send 'displayed' notification for chat message ID: %1$s", chatMsgId);
            return;
        }

        Chat chatInfo = chatIdentity.isGroupChat() ? getGroupSession(chatIdentity) : getOneToOneSession(chatIdentity, true);

        if (chatInfo != null) {
            try {
                if (chatInfo.isSessionEstablished()) {
                    chatInfo.sendDeliveryStatus(chatMsgId, "displayed");
                }
                return;
            } catch (Exception e) {
                Timber.e(e, "Error send message delivery status 'displayed' within session for chat message ID: %1$s", chatMsgId);
            }
        }
        // no usable session: send the status without a session
        try {
            MessagingApi2.setDeliveryStatus(PhoneNumber.parse(chatIdentity.peer), chatMsgId, "displayed");
        } catch (Exception e) {
            Timber.e(e, "Error send message delivery status 'displayed' for chat message ID: %1$s", chatMsgId);
        }
    }

    /**
     * Blank message IDs are ignored; the state is broadcast for the history entry found for the
     * message.
     */
    private void setMessageDeliveryState(ChatId chatId, String messageId, int deliveryState) {
	    if (StringUtils2.isBlank(messageId)) {
	        Timber.i("Unable to set message delivery state. Message ID is not valid.");
		    return;
	    }

	    HistoryId historyId = historyStore.findHistoryIdByMessageId(messageId);
	    broadcastDeliveryState(chatId, historyId, deliveryState);
    }

    /**
     * Starts a session that carries the message as its first message and caches it. Returns true
     * once a session exists, even when it reports no first message; false when none is returned or
     * the start throws.
     */
    private boolean initiateOneToOneSession(ChatId chatId, String chatMessageId) {
        try {
            Chat chatInfo = MessagingApi2.startChatWithMessage(PhoneNumber.parse(chatId.peer), chatMessageId);

            if (chatInfo == null) {
                Timber.d("Error '(chatSession==null)' initiating chat one to one to: %1$s ; msgId: %2$s", chatId, chatMessageId);
                return false;
            }
	        registerSession(chatInfo);
	        InstantMessage chatMessage = chatInfo.getFirstMessage();

	        if (chatMessage == null) {
                Timber.d("FirstMessage after send invite is null!", new Object[0]);
            }
            return true;
        } catch (Exception e) {
            Timber.e(e, "Error in send to chat one to one to: %1$s ; msgId: %2$s", chatId, chatMessageId);
	        return false;
        }
    }

    /**
     * Unlike queueMessage, it ignores whether the store accepted the mark and always broadcasts
     * 17.
     */
    private void markMessageQueued(ChatId chatId, String chatMessageId) {
        RichMessaging.getInstance().markChatMessageAsQueued(chatMessageId);
        setMessageDeliveryState(chatId, chatMessageId, 17);
    }

    /**
     * Under sessionLock: with no session a new one is started carrying the message; with one, the
     * message is sent on it. Either failure marks the message queued, so the call returns false
     * only for invalid input.
     */
    private boolean sendOneToOneMessage(ChatId chatIdentity, String msgId) {
        if (!chatIdentity.isSingleChat() || StringUtils2.isBlank(msgId)) {
            Timber.i("Unable to send single chat message. Invalid chat ID (%1$s) or message (%2$s)", chatIdentity, msgId);
            return false;
        }

        synchronized (this.sessionLock) {
            Chat chatInfo = getOneToOneSession(chatIdentity, false);

            if (chatInfo == null) {
	            if (initiateOneToOneSession(chatIdentity, msgId)) {
		            Timber.i("Send message: {user=%1$s, msgId=%2$s, new_session=true}", chatIdentity, msgId);
		            return true;
	            }
	            Timber.i("Unable to send One-to-One message. Queue the message.");
            } else if (sendOnSession(chatInfo, msgId)) {
		        Timber.i("Send message: {number=%1$s, msgId=%2$s, new_session=false}", chatIdentity, msgId);
                return true;
            } else {
                Timber.i("Sending the message in an ongoing session failed. Queue the One-to-One message.");
            }
            markMessageQueued(chatIdentity, msgId);
	        return true;
        }
    }

    /**
     * Picks the first one-to-one session found and returns the cached instance for its ID, caching
     * it if new. More than one match is logged but not resolved further.
     */
    private Chat getOneToOneSession(ChatId chatIdentity, boolean allowStoreForward) {
        if (!chatIdentity.isSingleChat()) {
            Timber.i("Unable to fetch session. Provided chat ID (%1$s) is invalid.", chatIdentity);
            return null;
        }
        List<Chat> sessions = findOneToOneSessions(chatIdentity, allowStoreForward);
        if (CollectionUtils.isEmpty(sessions)) {
            Timber.i("There is no ongoing one-to-one chat session with chat ID: %1$s", chatIdentity);
            return null;
        } else if (sessions.size() > 1) {
            Timber.w("There is more than one one-to-one session established with %1$s", chatIdentity);
        }
        try {
            return getSessionById(sessions.get(0).getSessionId());
        } catch (Exception e) {
            Timber.i("Unable to save one-to-one session reference for chat ID: %1$s", chatIdentity);
            return null;
        }
    }

    /**
     * Lists one-to-one sessions with the peer, leaving out store-and-forward sessions unless
     * allowed. An exception yields whatever was collected so far, possibly an empty list.
     */
    private static List<Chat> findOneToOneSessions(ChatId chatIdentity, boolean allowStoreForward) {
        List<Chat> sessions = new ArrayList<>();
        if (!chatIdentity.isSingleChat()) {
            Timber.i("Unable to search for session. Provided contact is invalid (%1$s).", chatIdentity);
            return sessions;
        }
        try {
            List<Chat> chats = MessagingApi2.getChats(PhoneNumber.parse(chatIdentity.peer));
            if (CollectionUtils.isNotEmpty(chats)) {
                for (Chat chat : chats) {
                    // store and forward sessions are only taken when allowed
                    if (chat.isStoreAndForward() && !allowStoreForward) {
                        continue;
                    }
                    sessions.add(chat);
                }
            }
        } catch (Exception e) {
            Timber.i("Unable to search one-to-one chat sessions with chat ID: %1$s", chatIdentity);
        }
        return sessions;
    }

    /**
     * Stores the group chat as queued and swaps the temporary participants-string ID for the
     * stored queued ID, through ChatManager and a ChatIdChangedEvent. Example: participants
     * ["111", "222"] give the temporary ID "[111, 222]".
     */
    private boolean queueGroupChatStart(String[] participants, String chatSubject) {
        try {
            String queuedChatId = RichMessaging.getInstance().addQueuedGroupChatSession(chatSubject, Arrays.asList(participants));

            String fakeId = Arrays.toString(participants);
	        this.chatManager.updateChatId(fakeId, queuedChatId);
	        EventBus.getDefault().post(new ChatIdChangedEvent(ChatIdFactory.groupChatId(fakeId), ChatIdFactory.groupChatId(queuedChatId)));
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "Error while queueing start group chat. groupChatId: %1$s ; Subject: %2$s", participants, chatSubject);
            return false;
        }
    }

    /**
     * True when any group session of the chat is established or pending; an exception is logged
     * and gives false.
     */
    private static boolean hasPendingGroupChatSession(ChatId groupChatId) {
	    if (!groupChatId.isGroupChat()) {
	        Timber.i("Unable to search for group session. Provided chat ID (%1$s) is invalid.", groupChatId);
		    return false;
        }
	    try {
		    for (Chat chatInfo : MessagingApi2.getGroupChats(groupChatId.peer)) {
			    if (chatInfo.isSessionEstablished() || chatInfo.isSessionPending()) {
				return true;
			    }
		    }
	    } catch (Exception ex) {
		    Timber.i("Unable to check for pending group chat sessions for chat ID: %1$s", groupChatId);
	    }
	    return false;
    }

    /**
     * Cancels the current one-to-one session. A pending session is not cancelled and gives false,
     * as do no session and an exception.
     */
    private boolean closeOneToOneChat(ChatId chatId) {
	    if (!chatId.isSingleChat()) {
	        return false;
        }

	    Chat chatInfo = getOneToOneSession(chatId, false);
	    if (chatInfo == null) {
	        Timber.i("Leave chat session. Session does not exist: {ID: %1$s}", chatId);
		    return false;
        }
	    try {
	        if (chatInfo.isSessionPending()) {
	            Timber.i("Leave chat session. Session not established: {ID: %1$s}", chatId);
		        return false;
            }
	        chatInfo.cancelSession();
	        return true;
        } catch (Exception ex) {
	        Timber.e(ex, "Error close chat session. chat ID:  %1$s", chatId);
	        return false;
        }
    }

    /**
     * A group with no session, or a pending one, is marked to leave and then rejoined;
     * rejoinGroupChat lets a closed chat marked to leave through. A session that is not pending is
     * cancelled directly, with ChatClosedEvent posted. False when marking fails or cancelling
     * throws.
     */
    private boolean leaveGroupChat(ChatId groupChatId) {
	    if (!groupChatId.isGroupChat()) {
	        Timber.v("Group chat ID is empty");
		    return false;
        }

	    Chat chatInfo = getGroupSession(groupChatId);
	    if (chatInfo == null) {
	        Timber.i("Group chat to be left not active; do a rejoin first: {groupchat: %1$s}", groupChatId);
		    if (!MessagingApi.markToLeave(groupChatId)) {
			    return false;
            }
        } else {
	        if (!hasPendingGroupSession(chatInfo)) {
		        try {
			        chatInfo.cancelSession();
			        EventBus.getDefault().post(new ChatClosedEvent(groupChatId));
			        return true;
                } catch (Exception ex) {
			        Timber.e(ex, "Error ending all group chat session to group chat id: %1$s", groupChatId);
			        return false;
                }
            }
	        Timber.i("Group chat to be left is pending. mark session as to be left: {groupchat: %1$s}", groupChatId);

	        if (!MessagingApi.markToLeave(groupChatId)) {
	            return false;
            }
        }
	    chatManager.rejoinGroupChat(groupChatId, true);
	    return true;
    }

    /**
     * Resolves the invite's session and joins it when group auto-accept is on, another established
     * session for the chat exists or the chat is on screen; a failed join returns false. Otherwise
     * ChatUnlockedEvent is posted and, off screen, a notification is shown when the store's
     * hasOneMessage check is true.
     */
    private boolean processGroupInvite(String chatSessionId) {
        Chat chatInfo = getSessionById(chatSessionId);

        if (chatInfo == null) {
            Timber.i("No incoming group session found. SessionId: %1$s", chatSessionId);
            return false;
        }
        try {
	        ChatId groupChatId = chatInfo.getChatId();

	        if ((RcsSettings.getInstance().isGroupChatAutoAccepted() || hasOtherGroupSession(groupChatId, chatSessionId)
			        || this.chatManager.isChatInForeground(groupChatId)) && !joinSession(chatInfo)) {
				return false;
            }
	        EventBus.getDefault().post(new ChatUnlockedEvent(groupChatId));

	        if (!this.chatManager.isChatInForeground(groupChatId) && this.groupChatStore.hasOneMessage(groupChatId)) {
	            this.notifier.showGroupChatNotification(groupChatId);
            }
	        return true;
        } catch (Exception ex) {
            Timber.i("Unable to process group chat invite.");
            return false;
        }
    }

    /**
     * True when an established session for the chat has a session ID other than the given one; an
     * exception gives false.
     */
    private static boolean hasOtherGroupSession(ChatId groupChatId, String sessionId) {
        if (!groupChatId.isGroupChat()) {
            Timber.i("Unable to search for group session. Provided chat ID (%1$s) or session ID (%2$s) are invalid.", groupChatId, sessionId);
            return false;
        }
        try {
            for (Chat chatInfo : MessagingApi2.getGroupChats(groupChatId.peer)) {
                if (chatInfo.isSessionEstablished() && !chatInfo.getSessionId().equals(sessionId)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Timber.i("Unable to check for different group chat sessions (%1$s) for chat ID: %2$s", sessionId, groupChatId);
        }
        return false;
    }

    /**
     * Only a one-to-one session that is not store-and-forward is actually accepted, and only when
     * auto-accept is off. Group, store-and-forward and auto-accepted sessions are logged and count
     * as joined. Any exception shows a toast and returns false.
     */
    private boolean joinSession(Chat chatSession) {
        if (chatSession == null) {
            Timber.i("Unable to join chat session. Provided session is invalid.");
            return false;
        }
        // Set before the try so the catch can still log it when getSessionId throws.
        String sessionId = "";
        try {
            sessionId = chatSession.getSessionId();

	        if (chatSession.isGroupChat()) {
	            Timber.i("Join group chat session {%s}", chatSession);
            } else if (!chatSession.isStoreAndForward()) {
	            if (this.chatAutoAccepted) {
                    Timber.i("Join auto accepted chat session {%s}", chatSession);
                    Timber.i(chatSession.isSessionEstablished() ? "Chat session is established." : "Chat session not established.", new Object[0]);
                } else {
                    Timber.i("Join chat session {%s}", chatSession);
                    chatSession.acceptSession();
                }
            } else Timber.i("Join S&F chat session {%s}", chatSession);
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "Error join session! Session ID: %1$s", sessionId);
            Toast.makeText(RcsApplication.getInstance(), R.string.group_chat_join_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

	/** mark message failed with FAILED status **/
	private void markMessageFailed(ChatId chatId, String msgId) {
        // The store mark comes first, so the -1 broadcast reaches listeners once the stored
        // message is already failed.
        RichMessaging.getInstance().markChatMessageFailed(msgId);
        setMessageDeliveryState(chatId, msgId, -1);
    }

    /**
     * Takes the last session from findGroupSessions, unlike the one-to-one lookup, which takes the
     * first. Several sessions are logged, not resolved further.
     */
    private Chat getGroupSession(ChatId chatIdentity) {
        if (!chatIdentity.isGroupChat()) {
            Timber.i("Unable to fetch session. Provided chat ID (%1$s) is invalid.", chatIdentity);
            return null;
        }
        List<Chat> sessions = findGroupSessions(chatIdentity);
        if (CollectionUtils.isEmpty(sessions)) {
            Timber.i("There is no ongoing group chat session with chat ID: %1$s", chatIdentity);
            return null;
        } else if (sessions.size() > 1) {
            Timber.w("There are %1$s group sessions established with %2$s", sessions.size(), chatIdentity);
        }
        try {
            return getSessionById(sessions.get(sessions.size() - 1).getSessionId());
        } catch (Exception e) {
            Timber.i("Unable to save group chat session reference for chat ID: %1$s", chatIdentity);
            return null;
        }
    }

    /**
     * Collects group sessions, leaving out store-and-forward ones. The result is either a single
     * pending session, when no other kind exists, or all sessions that are not pending, in their
     * original order.
     */
    private static List<Chat> findGroupSessions(ChatId chatIdentity) {
        List<Chat> sessions = new ArrayList<>();
        if (!chatIdentity.isGroupChat()) {
            Timber.i("Unable to search for group session. Provided chat ID (%1$s) is invalid.", chatIdentity);
            return sessions;
        }
        try {
            List<Chat> chats = MessagingApi2.getGroupChats(chatIdentity.peer);
            if (CollectionUtils.isNotEmpty(chats)) {
                Iterator<Chat> iterator = chats.iterator();
                boolean lastPending = true;
                while (iterator.hasNext()) {
                    Chat chat = iterator.next();
                    boolean pending = hasPendingSession(chat);
                    // a non-pending session replaces pending ones collected before it
                    if (!chat.isStoreAndForward() && (sessions.isEmpty() || !pending)) {
                        // Example: P1 pending, P2 pending, E1 established, P3 pending, E2
                        // established. P1 is added to the empty list; P2 is skipped; E1 clears the
                        // list and is added; P3 is skipped; E2 is added, giving [E1, E2], from
                        // which getGroupSession takes E2.
                        if (lastPending && !pending) {
                            sessions.clear();
                        }
                        sessions.add(chat);
                        lastPending = pending;
                    }
                }
            }
        } catch (Exception e) {
            Timber.i("Unable to search group chat sessions with chat ID: %1$s", chatIdentity);
        }
        return sessions;
    }

    /**
     * Null sessions and check exceptions count as not established.
     */
    private static boolean hasEstablishedSession(Chat chatSession) {
        try {
            if (chatSession != null && chatSession.isSessionEstablished()) {
                Timber.d("There's one session established: {%s}", chatSession);
                return true;
            }
        } catch (Exception e) {
            Timber.i("Unable to check for established sessions.");
        }
        Timber.d("There's no session established.", new Object[0]);
        return false;
    }

	/**
	 * An established session counts as pending while not subscribed; otherwise isSessionPending
	 * decides. Null or an exception gives false.
	 */
	private static boolean hasPendingGroupSession(Chat chatSession) {
	    if (chatSession != null) {
	        try {
	        	return chatSession.isSessionEstablished() ? !chatSession.isSubscribed() : hasPendingSession(chatSession);
	        } catch (Exception e) {
	            Timber.i(e, "Unable to check for pending group sessions.");
	        }
        }
	    Timber.d("There's no pending group session.");
	    return false;
    }

    /**
     * Null sessions and check exceptions count as not pending.
     */
    private static boolean hasPendingSession(Chat chatSession) {
        try {
            if (chatSession != null && chatSession.isSessionPending()) {
                Timber.d("There's one pending session {[sessionID=%s]}", chatSession.getSessionId());
                return true;
            }
        } catch (Exception e) {
            Timber.i("Unable to check for pending sessions.");
        }
        Timber.d("There's no pending session.", new Object[0]);
        return false;
    }

    /**
     * Sends a stored message by ID over the session; success posts HistoryDeleteEvent for its
     * history entry. Returns false for a null session, a blank ID, a refused send or an exception.
     */
    private boolean sendOnSession(Chat chatSession, String chatMessageId) {
        if (chatSession == null) {
            Timber.i("Send on session. Chat info not found.");
            return false;
        } else if (StringUtils2.isBlank(chatMessageId)) {
            Timber.i("Send on session. Message ID not found.");
            return false;
        } else {
            try {
                Timber.i("Send message '%s' on session {%s}", chatMessageId, chatSession);
                if (chatSession.sendMessage(chatMessageId)) {

	                HistoryId historyId = historyStore.findHistoryIdByMessageId(chatMessageId);
	                EventBus.getDefault().post(new HistoryDeleteEvent(chatSession.getChatId(), historyId));

	                if (CollectionUtils.isNotEmpty(MessagingApi3.getQueuedMessages(chatSession.getChatId()))) {
	                    chatSession.getChatId();
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                Timber.e(e, "Error in send message on session - message id: %1$s", chatMessageId);
                return false;
            }
        }
    }

    /** register a new chat session **/
    private void registerSession(Chat chatSession) {
        // Caches the session under its ID, replacing any earlier entry for the same ID, and
        // attaches the group or one-to-one listener. A session whose ID cannot be read is neither
        // cached nor given a listener.
        if (chatSession != null) {
            try {
                String sessionID = chatSession.getSessionId();
                sessionsById.put(sessionID, chatSession);
                if (chatSession.isGroupChat()) {
                    chatSession.setEventListener(groupSessionListener);
                    return;
                }
                chatSession.setEventListener(oneToOneListener);
                return;
            } catch (Exception e) {
                Timber.i("Add session - Unable to get session ID");
                return;
            }
        }
        Timber.i("Unable to save null session reference.");
    }

	/**
	 * Returns the session's file message for an outgoing group file. It returns null after
	 * queueing when the API is not ready, when there is no session (a rejoin is also requested),
	 * or when the session is pending. It throws for an invalid ID, an unknown message or a closed
	 * chat.
	 */
	final FileTransfer2 sendGroupFile(ChatId chatIdentity, String msgId) throws Exception {
        if (!chatIdentity.isGroupChat() || StringUtils2.isBlank(msgId)) {
            Timber.i("Unable to send file to group chat. Invalid chat ID (%1$s) or message (%2$s)", chatIdentity, msgId);
            throw new Exception("Unable to send file to group chat. Invalid chat ID.");
        }

        ChatMessage chatMessage = MessagingApi3.getChatMessage(msgId);
        if (chatMessage == null) {
            Timber.i("Unable to send file to group chat. Invalid chat file transfer (%1$s)", msgId);
            throw new Exception("Unable to send file to group chat. Invalid chat file transfer.");
        } else if (!MessagingApi2.isReady()) {
            Timber.i("Unable to send file to group chat. There is no valid connection  (%1$s)", chatIdentity);
            queueMessage(chatIdentity, msgId);
            return null;
        } else {
            Chat chatInfo = getGroupSession(chatIdentity);
            if (chatInfo == null) {
                Timber.i("Group chat session (id: %1$s) is not connected, so try to rejoin the group chat and add message to pending tasks.", chatIdentity);
                if (!MessagingApi.isClosed(chatIdentity)) {
                    queueMessage(chatIdentity, msgId);
                    this.chatManager.rejoinGroupChat(chatIdentity, true);
                    return null;
                }
                Timber.i("Group chat was closed by the user, so it was not possible to send file to: %1$s ; msgId: %2$s", chatIdentity, msgId);
                throw new Exception("Group chat was closed by the user");
            } else if (!hasPendingGroupSession(chatInfo)) {
                return chatInfo.getFileMessage(msgId);
            } else {
                Timber.i("Unable to send file to group chat. Session is still pending.");
                queueMessage(chatIdentity, msgId);
                return null;
            }
        }
    }

	/**
	 * Invalid history entries are ignored. Group messages are addressed by the group chat ID,
	 * others by a chat ID built from the phone number.
	 */
	private void applyDeliveryStateForNumber(PhoneNumber phone, String messageId, String groupChatId, int deliveryState) {
        HistoryId historyId = this.historyStore.findHistoryIdByMessageId(messageId);
        if (HistoryId.isValid(historyId)) {
            if (historyId.getType().isGroupMessage()) {
                setMessageDeliveryState(ChatIdFactory.groupChatId(groupChatId), messageId, deliveryState);
            } else {
                setMessageDeliveryState(ChatIdFactory.fromPhoneNumber(phone), messageId, deliveryState);
            }
        }
    }

	/**
	 * Delegates to the contacts manager with both the number and the display name.
	 */
	final boolean checkContactAllowed(PhoneNumber number, String contactName) {
		return this.contactsManager.isContactAllowed(number, contactName);
    }

    /**
     * Cancels a session looked up directly in MessagingApi2, not in the cache, so sessionsById and
     * its listeners are left untouched. Any exception is ignored.
     */
    static void terminateSession(String sessionId) {
        try {
	        Chat chatSession = MessagingApi2.getChat(sessionId);
	        if (chatSession != null) {
		        chatSession.cancelSession();
            }
        } catch (Exception e) {
        }
    }
}
