package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.automotive.CarModeDetector;
import com.meldalio.joyn.automotive.CarNotificationBuilder;
import com.meldalio.joyn.calls.postcall.VoiceNotePlayerService;
import com.meldalio.joyn.messaging.chat.mms.MmsNotification;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.provisioning.ui.activities.ProvisioningInputActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ContentTypeChecks;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.request.Request;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import timber.log.Timber;

/**
 * Base notification manager class.
 */
public abstract class ChatNotificationManager {

    public static final Companion Companion = new Companion();

    private static final int CHAT_NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_TAG_MESSAGES = "message_plus_messages_notification";

    private final NotificationManagerCompat notificationManager;
    private final RcsApplication context;
    private final Lazy chatApiDelegate;
	private final Lazy chatHistoryApiDelegate;
    private ArrayList<Integer> activeNotificationIds = new ArrayList<>();

    /**
     * Creates a new {@link ChatNotificationManager} instance.
     */
    public ChatNotificationManager() {
        this(RcsApplication.getInstance());
    }

    /**
     * Creates a new {@link ChatNotificationManager} instance with custom context.
     * @param context context.
     */
    private ChatNotificationManager(final RcsApplication context) {
        this.context = context;
		// Both APIs are resolved lazily, on first use, not at construction.
		this.chatApiDelegate = LazyKt.lazy((Function0) new RcsComponentProvider(this));
		this.chatHistoryApiDelegate = LazyKt.lazy((Function0) new RcsComponentProvider2(this));
        this.notificationManager = NotificationManagerCompat.from((Context) this.context);
    }

    public final RcsApplication getContext() {
        return this.context;
    }

    /**
     * Returns the ids of the shown message notifications.
     * @return the notification ids.
     */
    protected final ArrayList<Integer> getActiveNotificationIds() {
        // This returns the live list, not a copy, so changes by a subclass affect which ids the
        // cancel methods remove.
        return this.activeNotificationIds;
    }

    /**
     * Creates a pending intent that starts an activity.
     * @param intent The activity intent.
     * @return the pending intent.
     */
    private PendingIntent createPendingIntent(final Intent intent) {
        // Every activity intent here shares request code 1. FLAG_CANCEL_CURRENT cancels any
        // earlier PendingIntent with the same code and an equal intent before creating this one,
        // so the new extras always take effect.
        return PendingIntent.getActivity((Context) this.context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Shows the provisioning msisdn notification for feature provisioning.
     */
    public final void showProvisioningMsisdnNotification() {
        final GenericNotificationBuilder genericNotificationBuilder =
        		new GenericNotificationBuilder((Context) this.context).setTitle(
                		this.context.getString(R.string.provisioning_msisdn_input_submit_button))
                		.setMessage(this.context.getString(R.string.provisioning_msisdn_input_warn_label));
        final PendingIntent contentIntent = this.createPendingIntent(
        		ProvisioningInputActivity.Companion.newMsisdnIntent((Context) this.context));
        // The msisdn and otp notifications share this tag and id 2, so showing one replaces the
        // other.
        this.launchNotification("message_plus_provisioning_input", 2,
        		genericNotificationBuilder.setContentIntent(contentIntent).build());
    }

    /**
     * Cancels active provisioning msisdn notification.
     */
    public final void cancelProvisioningNotification() {
        // This removes either provisioning notification, msisdn or otp, since both use the same
        // tag and id.
        this.notificationManager.cancel("message_plus_provisioning_input", 2);
        // The boxed Integer selects remove(Object), not remove(int index). Provisioning posts are
        // never added to the list, so this usually changes nothing.
        this.activeNotificationIds.remove(Integer.valueOf(2));
    }

    /**
     * Shows the provisioning otp notification for feature provisioning.
     */
    public final void showProvisioningOtpNotification() {
        final GenericNotificationBuilder genericNotificationBuilder =
        		new GenericNotificationBuilder((Context) this.context).setTitle(
                		this.context.getString(R.string.provisioning_otp_input_code_label))
                		.setMessage(this.context.getString(R.string.provisioning_otp_input_warn_label));
        final PendingIntent contentIntent = this.createPendingIntent(
        		ProvisioningInputActivity.Companion.newOtpIntent((Context) this.context));
        this.launchNotification("message_plus_provisioning_input", 2,
        		genericNotificationBuilder.setContentIntent(contentIntent).build());
    }

    /**
     * Shows the text note notification.
     * @param notificationId The notification id.
     * @param contact The contact.
     * @param text The message.
     * @param timestamp The time.
     */
    public final void showTextNoteNotification(final int notificationId, final PhoneNumber contact, final String text,
    		final long timestamp) {
        Timber.v("Show text note notification [contact=" + contact + "; text=" + text + "]", new Object[0]);
        final String notificationText = this.context.getString(R.string.notification_text_note_received, text);
        final Notification notification = new PostCallNotificationsBuilder((Context) this.context).withContentIntent(notificationId)
                .addMessage(notificationText, timestamp, NotificationHelper.getContactName(contact.getNumber())).build();
        this.launchNotification("message_plus_unanswered_notification", notificationId, notification);
    }

    /**
     * Shows the voice note notification.
     * @param notificationId The notification id.
     * @param contact The contact.
     * @param filePath The file path.
     * @param timestamp The timestamp.
     */
    public final void showVoiceNoteNotification(final int notificationId, final PhoneNumber contact,
    		final String filePath, final long timestamp) {
        PendingIntent pendingPlayIntent;
        // From API 26, a background app cannot start a plain service, so a foreground service
        // intent is used. The service is then expected to go to the foreground promptly.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            // The notification id is the request code, so each voice note keeps its own play
            // intent. CANCEL_CURRENT only replaces an earlier one for the same id.
            pendingPlayIntent = PendingIntent.getForegroundService((Context)this.context, notificationId,
            		VoiceNotePlayerService.Companion.createIntent((Context)this.context, contact.getNumber(),
                            filePath, timestamp, notificationId), PendingIntent.FLAG_CANCEL_CURRENT);
        } 
        else {
            pendingPlayIntent = PendingIntent.getService((Context)this.context, notificationId,
            		VoiceNotePlayerService.Companion.createIntent((Context)this.context, contact.getNumber(),
                            filePath, timestamp, notificationId), PendingIntent.FLAG_CANCEL_CURRENT);
        }
        this.launchNotification("message_plus_unanswered_notification", notificationId,
        		(new PostCallNotificationsBuilder((Context)this.context).withContentIntent(notificationId).addMessage(
                this.context.getString(R.string.notification_voice_note_received),
                timestamp, NotificationHelper.getContactName(contact.getNumber())).withPlayAction(pendingPlayIntent).build()));
    }

    /**
     * Shows the group chat notification.
     * @param chatId The chat id.
     */
    public final void showGroupChatNotification(final ChatId chatId) {
        final String text = this.context.getString(R.string.group_chat);
        ChatNotificationManager.showChatNotification(this, chatId, (String)null, text, this.newGroupAction(), 10);
    }

    /**
     * Shows the sms fallback notification.
     * @param chatId The chat id.
     * @param historyId The history id.
     */
    public final void showSmsFallbackAuthNotification(final ChatId chatId, final HistoryId historyId) {
        // The non-short-circuit & always calls isMuted, even for group chats. Only single, unmuted
        // chats get the sms fallback notification.
        final boolean isSingleChatAndNotMuted = chatId.isSingleChat() & !this.getChatApi().isMuted(chatId);
        if (isSingleChatAndNotMuted) {
            this.showChatMessages(chatId,
            		(Function1)(new SmsFallbackAuthNotificationAction(this, chatId, historyId)));
        }
    }
    /**
     * Cancels the sms fallback notification.
     * @param historyId The history id.
     */
    public final void cancelSmsFallbackAuthNotification(final HistoryId historyId) {
        // The history id's hash code must match the id the sms fallback notification was posted
        // with under this tag.
        this.notificationManager.cancel("message_plus_sms_fallback_auth_notification", historyId.hashCode());
    }

    /**
     * Shows the sticker notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     */
    public final void showStickerNotification(final HistoryId historyId, final ChatId chatId) {
        // canShowQuickReply may already have opened the quick reply screen before the notification
        // is built. Its result only tells the action factory whether a reply action fits.
        final boolean canReply = this.canShowQuickReply(historyId);
        final String text = this.context.getString(R.string.notification_sticker_received);
        ChatNotificationManager.showChatNotification(this, chatId, (String)null, text, this.newFileAction(canReply), 10);
    }

    /**
     * Shows the location notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param contact The contact.
     */
    public final void showLocationNotification(final HistoryId historyId, final ChatId chatId, final String contact) {
        boolean canReply = this.canShowQuickReply(historyId);
        String title = NotificationHelper.getContactName(contact);
        String body = this.context.getString(R.string.notification_location_received);

        ChatNotificationManager.showChatNotification(this, chatId, title, body, this.newCallAction(canReply), 8);
    }
    /**
     * Shows the text notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param contact The contact.
     * @param text The message.
     */
    public final void showTextNotification(final HistoryId historyId, final ChatId chatId, final String contact,
    		final String text) {
        final boolean canReply = this.canShowQuickReply(historyId);
        ChatNotificationManager.showChatNotification(this, chatId, NotificationHelper.getContactName(contact),
        		text, this.newMessageAction(canReply), 8);
    }

    /**
     * Shows the sms text notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param text The message.
     */
    public final void showSmsTextNotification(final HistoryId historyId, final ChatId chatId, final String text) {

        // All three checks always run, because & does not short-circuit. Quick reply is only
        // attempted for single, unmuted chats with the sms notification preference on.
        boolean isSingleChatAndNotMuted = chatId.isSingleChat() & !(this.getChatApi().isMuted(chatId)) & JoynPreferences.isJoynSmsNotificationEnabled((Context)this.context);
        boolean canReply;
        if (isSingleChatAndNotMuted) {
             canReply = this.canShowQuickReply(historyId);
            // Passing true marks this as sms fallback, which goes on into the chat intents the
            // notification builds.
            this.showNotificationWithCallback(chatId, NotificationHelper.getContactName(chatId.peer), text, true,
            		this.newMediaAction(canReply));
        }
    }

    /**
     * Shows the location by sms notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param message The message.
     */
    public final void showSmsLocationNotification(final HistoryId historyId, final ChatId chatId, final String message) {
        boolean isSingleChatAndNotMuted = chatId.isSingleChat() & !(this.getChatApi().isMuted(chatId)) & JoynPreferences.isJoynSmsNotificationEnabled((Context)this.context);
        if (isSingleChatAndNotMuted) {
            Timber.v("Show location by SMS notification [chatId=" + chatId + "; message=" + message + "]",
                    new Object[0]);
            String title = NotificationHelper.getContactName(chatId.peer);
            String body = this.context.getString(R.string.notification_location_received);
            this.showNotificationWithCallback(chatId, title, body, true, this.newVoiceAction());
        }
    }

    /**
     * Shows the vcard notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param autoAccepted Is message auto accepted?
     * @param timestamp The time.
     */
    public final void showVCardNotification(final HistoryId historyId, final ChatId chatId,
    		final long timestamp, final boolean autoAccepted) {
        this.showChatMessages(chatId,
        		(Function1)(new VCardNotificationAction(this, timestamp, autoAccepted, chatId, historyId)));
    }

    /**
     * Shows the sms file notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param fileSize The file size.
     * @param autoAccepted Is message auto accepted?
     */
    public final void showSmsFileNotification(final HistoryId historyId, final ChatId chatId,
    		final long fileSize, final boolean autoAccepted) {

        this.showChatMessages(chatId,
        		(Function1)(new SmsFileNotificationAction(this, fileSize, autoAccepted, chatId, historyId))); 
    }

    /**
     * Shows the mms notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param autoAccepted Is message auto accepted?
     * @param mmsNotification The mms notification.
     */
    public final void showMmsNotification(final HistoryId historyId, final ChatId chatId,
    		final MmsNotification mmsNotification, final boolean autoAccepted) {

        boolean isSingleChatAndNotMuted;
        isSingleChatAndNotMuted = chatId.isSingleChat() & !(this.getChatApi().isMuted(chatId));
        if (isSingleChatAndNotMuted) {
            this.showChatMessages(chatId,
            		(Function1)(new MmsNotificationAction(this, chatId, autoAccepted, mmsNotification)));
        }
    }

    /**
     * Shows the finished file notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param contact The contact.
     * @param filePath The file path.
     * @param mimeType The mime type.
     * @param isChatGroup Is group chat?
     */
    public final void showFinishedFileNotification(final HistoryId historyId, final ChatId chatId,
    		final String contact, final String filePath, final MimeType mimeType, final boolean isChatGroup) {
        this.showChatMessages(chatId,
        		(Function1)(new FinishedFileNotificationAction(this, chatId, contact,
                		mimeType, filePath, isChatGroup, historyId)));
    }

    /**
     * Shows the file transfer notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     * @param mimeType The mime type.
     * @param fileSize The file size.
     * @param autoAccepted Is message auto accepted?
     */
    public final void showFileTransferNotification(final HistoryId historyId, final ChatId chatId,
            final String mimeType, final long fileSize, final boolean autoAccepted) {
        this.showChatMessages(chatId,
        		(Function1)(new FileTransferNotificationAction(this, mimeType, fileSize,
                		autoAccepted, chatId, historyId))); 
    }

    /**
     * Updates the notifications of all new messages.
     */
    public final void updateMessagesNotification() {
        // The null chatId bypasses the mute check and rebuilds notifications for all new messages.
        this.showChatMessages(null, (Function1)(new MessagesUpdateAction(this)));
    }

    /**
     * Shows a chat notification; bit 2 of the mask drops the title, bit 16 drops the action.
     */
	private static void showChatNotification(final ChatNotificationManager manager, final ChatId chatId,
			String title, final String body, Function1 action, int mask ) {
        // The mask is tested bit by bit. With 10, bits 8 and 2 are set, so bit 2 drops the title
        // and the action is kept. With 8, neither tested bit is set, so both are kept. Bit 16 is
        // never set by the callers shown.
        if((mask & 2)!=0) title=null;		
        if((mask & 16)!=0) action=null;
        manager.showNotificationWithCallback(chatId, title, body, false, action);
    }

    /**
     * Builds a message notification that is not an sms fallback, for the notification callbacks.
     */
    static void buildDefaultMessageNotification(final ChatNotificationManager manager, final ChatMessage chatMessage,
            final long fileSize, final boolean autoAccepted, final String body, final Function1 callback) {
        manager.buildMessageNotification(chatMessage, fileSize, autoAccepted, body, false, callback);
    }

    /**
     * Builds a message notification, for the notification callbacks.
     */
    public static final void accessBuildMessageNotification(final ChatNotificationManager manager,
            final ChatMessage chatMessage, final long fileSize, final boolean autoAccepted, final String body,
            final boolean isSmsFallback, final Function1 callback) {
        manager.buildMessageNotification(chatMessage, fileSize, autoAccepted, body, isSmsFallback, callback);
    }

    /**
     * Launches a notification, for the notification callbacks.
     */
    public static final void accessLaunchNotification(final ChatNotificationManager manager, final String tag,
            final int id, final Notification notification) {
        manager.launchNotification(tag, id, notification);
    }

    /**
     * Shows the quick reply screen if possible, for the notification callbacks.
     */
    public static final boolean accessCanShowQuickReply(final ChatNotificationManager manager,
            final HistoryId historyId) {
        return manager.canShowQuickReply(historyId);
    }

    /**
     * A push announced new content: the new messages are shown as usual, and without any the
     * generic new content notification is.
     */
    public final void handleNewContent() {
        this.showChatMessages(null, (Function1) new NewContentNotificationAction(this));
    }

    /**
     * Shows chat messages allowing them to be expanded to type reply.
     * @param chatId The chat id.
     * @param callback The callback.
     */
    private void showChatMessages(final ChatId chatId, final Function1<? super ChatMessage, Unit> callback) {
        boolean shouldShowNotification;
        if (chatId != null) {
            shouldShowNotification = !(this.getChatApi().isMuted(chatId));
        } 
        else {
            shouldShowNotification = true;
        }

        // A muted chat gets nothing, and the callback never runs. A null chatId skips the mute
        // check, which is how updateMessagesNotification refreshes all new messages.
        if (shouldShowNotification) {
        	final List<ChatMessage> chatMessages =
        			((MessagingApi3) this.chatHistoryApiDelegate.getValue()).getNewMessages();

            // With more than one new message, the callback is not invoked, so the caller's action
            // and text are not used. One notification is posted per chat, plus a summary when more
            // than one chat is involved.
            if (chatMessages.size() > 1) {
            	final List<ChatMessage> sortedMessages = CollectionsKt.sortedWith((Iterable)chatMessages, 
            			(Comparator)(new ChatMessageTimeComparator()));
                // LinkedHashMap keeps chats in the order their first message appears in the sorted
                // list, which sets the order of the summary lines and the posting order.
                Map<ChatId, List<ChatMessage>> groupedMessages = new LinkedHashMap<>();
                for (ChatMessage message : sortedMessages) {
                    ChatId key = message.getChatId();
                    List<ChatMessage> group = groupedMessages.get(key);
                    if (group == null) {
                        group = new ArrayList<>();
                        groupedMessages.put(key, group);
                    }
                    group.add(message);
                }
                int numberOfChats = groupedMessages.size();
                MessagingNotificationSummaryBuilder builderSummary = new MessagingNotificationSummaryBuilder((Context)this.context);
                // The title gets the total message count and the chat count. Five new messages
                // spread over two chats give 5 and 2.
                String title = this.context.getString(R.string.notification_multiple_messages_title, sortedMessages.size(), numberOfChats);
                builderSummary.setTitle(title);

                for (Map.Entry<ChatId, List<ChatMessage>> entry : groupedMessages.entrySet()) {
                    // Only the first message of each chat in sorted order gives that chat's
                    // summary line.
                    String summaryText = NotificationHelper.getMessagePreview((Context)this.context, CollectionsKt.first(entry.getValue()));
                    String peer = entry.getKey().peer;
                    builderSummary.addLine(summaryText, peer);
                    MessagingNotificationBuilder builder = (new MessagingNotificationBuilder((Context)this.context)).setChatId(entry.getKey());
                    NotificationCompat.Extender extender = (NotificationCompat.Extender) CarNotificationBuilder
                            .createCarExtender((Context)this.context, entry.getKey());
                    builder = builder.extend(extender);

                    for (ChatMessage message : entry.getValue()) {
                        String text = NotificationHelper.getMessagePreview((Context)this.context, message);
                        long timestamp = message.getLocalTimestamp();
                        String contactName = NotificationHelper.getContactName(message.getContact());
                        builder.addMessage(text, timestamp, contactName);
                    }
                    Notification notificationData = builder.build();
                    // The chat's hash code is the id, the same one buildMessageNotification uses,
                    // so this replaces any single message notification for that chat.
                    this.launchNotification(NOTIFICATION_TAG_MESSAGES, entry.getKey().hashCode(), notificationData);
                }

                // A single chat with several messages gets only its own notification and no
                // summary. The summary uses CHAT_NOTIFICATION_ID, which cancelMessagesNotification
                // removes.
                if (numberOfChats > 1) {
                    this.applyMediaStyle(builderSummary.getBuilder());
                    this.launchNotification(NOTIFICATION_TAG_MESSAGES, CHAT_NOTIFICATION_ID, builderSummary.build());
                }
            
            } 
            else if (chatMessages.size() == 1)  callback.invoke(CollectionsKt.first(chatMessages));
		    else  callback.invoke(null);          
        }     
    }

    /**
     * Shows the notification with callback.
     * @param chatId The chat id.
     * @param title The title.
     * @param body The body.
     * @param isSmsFallback Is sms fallback used?
     * @param callback The callback.
     */
    private void showNotificationWithCallback(final ChatId chatId, final String title, final String body,
    		final boolean isSmsFallback, final Function1<? super NotificationCompat.Builder, Unit> callback) {
    	// The title, body and builder callback are wrapped so they run only when showChatMessages
    	// reaches the single-message or empty case.
    	TextNotificationAction notificationAction = new TextNotificationAction(this, chatId, title, body, isSmsFallback, callback);
        this.showChatMessages(chatId, (Function1) notificationAction);
    }

    /**
     * Builds a notification for message.
     * @param chatMessage The chat message.
     * @param fileSize The size checked before the accept and reject actions are added.
     * @param autoAccepted Is message auto accepted?
     * @param body The body.
     * @param isSmsFallback Is sms fallback used?
     * @param callback The callback.
     */
    private void buildMessageNotification(final ChatMessage chatMessage, final long fileSize, 
    		final boolean autoAccepted, final String body, final boolean isSmsFallback,
    		final Function1<? super NotificationCompat.Builder, Unit> callback) {
        MessagingNotificationBuilder builder = (new MessagingNotificationBuilder((Context)this.context))
        		.setChatId(chatMessage.getChatId());
        long timestamp = chatMessage.getLocalTimestamp();
        String contactName = NotificationHelper.getContactName(chatMessage.getContact());
        builder = builder.addMessage(body, timestamp, contactName);

        // Reject and accept actions are added only for messages that were not auto accepted and
        // whose size is within the limit. Reject is added first, so it comes first in the action
        // order.
        if (!autoAccepted && !ContentTypeChecks.exceedsMaxSize(fileSize)) {
        	PendingIntent rejectIntent = NotificationHelper.createAcceptRejectPendingIntent((Context)this.context, chatMessage, false, isSmsFallback);
            builder.addAction(R.drawable.ic_transfer_notification_reject, R.string.notification_file_action_button_reject, rejectIntent);
            PendingIntent acceptIntent = NotificationHelper.createAcceptRejectPendingIntent((Context)this.context, chatMessage, true, isSmsFallback);
            builder.addAction(R.drawable.ic_transfer_notification_accept, R.string.notification_file_action_button_accept, acceptIntent);
        }

        // The callback receives the raw builder before build, so it can add actions or styles. A
        // null callback leaves the notification as built above.
        if (callback != null) {
            callback.invoke(builder.getBuilder());
        }

        // The same per-chat id the grouped path uses, so a chat never has two message
        // notifications at once.
        int notificationId = chatMessage.getChatId().hashCode();
        Notification notification = builder.build();
        this.launchNotification("message_plus_messages_notification", notificationId, notification);
    }

    /**
     * Launches the notification.
     * @param tag The tag.
     * @param id The id.
     * @param notification The notification.
     */
    private void launchNotification(final String tag, final int id, final Notification notification) {
        Timber.v("Launch notification [tag=" + tag + "; id=" + id + " notification=" + notification + "]", new Object[0]);
        // Dispatch on the tag's hash code is always followed by an equals check, so only the exact
        // tag strings trigger the extra steps. Any other tag, including the provisioning, terms,
        // new user and unanswered ones, goes straight to notify and is not recorded in
        // activeNotificationIds.
        switch(tag.hashCode()) {
            case -2007512339:
                if (tag.equals("message_plus_new_content")) {
                    this.notificationManager.cancel(tag, 2);
                }
                break;
            case -1166338223:
                // Every messages post removes the new content notification at id 2 and appends the
                // id to activeNotificationIds. The append does not check for repeats, so a chat
                // posted twice is listed twice; cancelAllNotifications cancels each entry and then
                // clears the list.
                if (tag.equals("message_plus_messages_notification")) {
                    this.notificationManager.cancel("message_plus_new_content", 2);
                    this.activeNotificationIds.add(Integer.valueOf(id));
                }
        }
        // The system keys a notification on the tag and id together, so id 2 under different tags
        // names separate notifications. Posting again with the same pair replaces the earlier one.
        this.notificationManager.notify(tag, id, notification);
    }

    /**
     * Shows the quick reply screen, if quick reply is possible.
     *
     * @param historyId The history id.
     * @return true if the quick reply screen was started, otherwise false.
     */
    private boolean canShowQuickReply(HistoryId historyId) {
        if (historyId != null) {
            boolean quickReplyEnabled = JoynPreferences.isQuickReplyEnabled((Context) this.context);
            boolean notConnected = !RcsApplication.isConnected();
            boolean carMode = CarModeDetector.isCarMode((Context) this.context);
            if (quickReplyEnabled && notConnected && !carMode) {
                boolean notificationsEnabled;
                // From API 26, a channel at importance 0 is blocked even if app notifications are
                // on, so both must allow display. The channel id here has to match the one
                // messages are posted on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = this.context.getSystemService(NotificationManager.class)
                            .getNotificationChannel("channelMessages");
                    notificationsEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE
                            && NotificationManagerCompat.from((Context) this.context).areNotificationsEnabled();
                } else {
                    notificationsEnabled = NotificationManagerCompat.from((Context) this.context).areNotificationsEnabled();
                }
                if (notificationsEnabled) {
                    Context activityContext = (Context) this.context;
                    Intent intent = new Intent(activityContext, QuickReplyActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(QuickReplyActivity.getExtraHistoryId(), (Parcelable) historyId);
                    activityContext.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * Chat API accessor delegate
     */
    private MessagingApi getChatApi() {
        // The unchecked cast relies on the lazy provider yielding a MessagingApi.
        return (MessagingApi) this.chatApiDelegate.getValue();
    }

    /**
     * Create the chat notification action.
     * @param canReply Can quick reply action shown.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newMessageAction(boolean canReply) {
        return (Function1)NoOpBuilderActionI.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @param canReply Can quick reply action shown.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newMediaAction(boolean canReply) {
        return (Function1)NoOpBuilderActionJ.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @param canReply Can quick reply action shown.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newCallAction(boolean canReply) {
        return (Function1) NoOpBuilderActionH.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @param canReply Can quick reply action shown.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newFileAction(boolean canReply) {
        return (Function1)NoOpBuilderActionM.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newChannelAction() {
        return (Function1)NoOpBuilderActionK.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newVoiceAction() {
        return (Function1 )NoOpBuilderActionL.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newContactAction() {
        return (Function1 )NoOpBuilderActionG.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newVideoAction() {
        return (Function1)NoOpBuilderActionE.INSTANCE;
    }

    /**
     * Create the chat notification action.
     * @return function for action locator.
     */
    protected Function1<NotificationCompat.Builder, Unit> newGroupAction() {
        return (Function1)NoOpBuilderActionF.INSTANCE;
    }

    /**
     * Applies message style.
     * @param builder for style to be set.
     */
    protected void applyQuietAlert(boolean isSms, NotificationCompat.Builder builder) {
    }

    /**
     * Applies msisdn style.
     * @param builder for style to be set.
     */
    protected void applyCallStyle(NotificationCompat.Builder builder) {
    }

    /**
     * Applies otp style.
     * @param builder for style to be set.
     */
    protected void applyAlertIfEmpty(NotificationCompat.Builder builder) {
    }

    /**
     * Applies new user style.
     * @param builder for style to be set.
     */
    protected void applyDefaultAlerts(NotificationCompat.Builder builder) {
    }

    /**
     * Applies terms style.
     * @param builder for style to be set.
     */
    protected void applyHighPriority(NotificationCompat.Builder builder) {
    }

    /**
     * Applies summary style.
     * @param builder for style to be set.
     */
    protected void applyMediaStyle(NotificationCompat.Builder builder) {
    }

    /**
     * Applies cancel style.
     * @param builder for style to be set.
     */
    protected void applyFileStyle(NotificationCompat.Builder builder) {
    }

    /**
     * Shows new joyn user notification.
     * @param contact The contact.
     */
    public final void showNewJoynUserNotification(String contact) {
        // A null contact only logs and posts nothing.
        if (contact != null) {
            Timber.v("Show new joyn user notification [contact=" + contact + "]", new Object[0]);
            GenericNotificationBuilder builder = (new GenericNotificationBuilder((Context)this.context)).setTitle(contact);
            String message = this.context.getString(R.string.notification_new_joyn_user);
            builder = builder.setMessage(message);
            Intent notificationIntent = HomeActivity.createNotificationIntent((Context)this.context);
            PendingIntent contentIntent = this.createPendingIntent(notificationIntent);
            builder = builder.setContentIntent(contentIntent);
            this.applyDefaultAlerts(builder.getBuilder());
            // This does not clash with the provisioning or terms notifications at id 2, because
            // the tag differs.
            this.launchNotification("message_plus_new_user_notification", 2, builder.build());
        } else {
            Timber.v("Invalid call to showNewJoynUser", new Object[0]);
        }
    }

    /**
     * Shows terms and conditions notification.
     * @param message The message body.
     * @param ev The terms and conditions data.
     */
    public final void showTermsNotification(String message, Request ev) {
        Timber.v("Show terms and conditions notification [message=" + message + "]", new Object[0]);
        Intent contentIntent = HomeActivity.createTermsIntent((Context)this.context, ev);
        GenericNotificationBuilder builder = new GenericNotificationBuilder((Context)this.context);
        String title = this.context.getString(R.string.notification_terms_and_conditions_title);
        builder = builder.setTitle(title).setMessage(message);
        PendingIntent pendingIntent = this.createPendingIntent(contentIntent);
        builder = builder.setContentIntent(pendingIntent);
        this.applyHighPriority(builder.getBuilder());
        this.launchNotification("message_plus_terms_notification", 2, builder.build());
    }

    /**
     * Dismisses voice note notification.
     * @param notificationId The notification id.
     */
    public final void dismissVoiceNoteNotification(final int notificationId) {
        Timber.v("Dismiss voice note notification [notificationId=" + notificationId + "]", new Object[0]);
        this.notificationManager.cancel("message_plus_unanswered_notification", notificationId);
    }

    /**
     * Clears all notifications.
     */
    public final void cancelAllNotifications() {
        Timber.v("Cancel all notifications " + this, new Object[0]);
        // The new content notification is always at id 2, as launchNotification places it. Message
        // ids come from the tracked list, so untracked tags such as provisioning or terms stay
        // visible.
        this.notificationManager.cancel("message_plus_new_content", 2);

        for (Integer notificationId : this.activeNotificationIds) {
            int id = notificationId.intValue();
            this.notificationManager.cancel("message_plus_messages_notification", id);
        }

        this.activeNotificationIds.clear();
    }

    /**
     * Cancels messages notification.
     */
    public final void cancelMessagesNotification() {
        this.notificationManager.cancel("message_plus_messages_notification", CHAT_NOTIFICATION_ID);
        // The boxed value makes this remove by value, and only the first matching entry is
        // removed.
        this.activeNotificationIds.remove(Integer.valueOf(CHAT_NOTIFICATION_ID));
    }

    /**
     * Cancels chat notification.
     * @param historyId The history id.
     * @param chatId The chat id.
     */
    public final void cancelChatNotification(HistoryId historyId, ChatId chatId) {
        // A null chatId maps to id 0, so no exception is thrown and only a notification posted
        // with id 0 is affected.
        this.notificationManager
                .cancel("message_plus_messages_notification", chatId == null ? 0 : chatId.hashCode());
        this.activeNotificationIds.remove(Integer.valueOf(chatId == null ? 0 : chatId.hashCode()));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
