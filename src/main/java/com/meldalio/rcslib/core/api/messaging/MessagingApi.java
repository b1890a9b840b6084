package com.meldalio.rcslib.core.api.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.GroupChat;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.xms.XMSData;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ChatInitiation;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import timber.log.Timber;

/**
 * Entry point over the messaging providers and settings. Static methods need no instance. Instance
 * methods use the context, preferences provider and listener passed to the constructor.
 */
public final class MessagingApi extends ClientApi {
	public interface ChatStateCallbacks {
		void onChatChanged(ChatId chatId);
		void onChatMutedFor(ChatId chatId, long timeout);
		void onChatMuted(ChatId chatId);
		void onChatUnmuted(ChatId chatId);
	}


	public interface PreferencesProvider{
		boolean isOneToManyAllowed();
		SharedPreferences getPreferences();
		String formatLabel(int newNumber);
	}


	private PreferencesProvider preferences;
	private Context context2;

	private ChatStateCallbacks listener;


	public MessagingApi(Context ctx,
	                    PreferencesProvider preferences,
	                    ChatStateCallbacks listener){
		super(ctx);
		this.context2 = ctx;
		this.preferences = preferences;
		this.listener = listener;
	}


	/**
	 * Only broadcast chats store a method, so for any other chat type this call does nothing.
	 */
	public static void setThreadMethod(@NonNull ChatId chatId, int method) {
		if (chatId.isBroadcast()) {
			RichMessagingThreads.ThreadExtraInfo.updateMethod(chatId.peer, method);
		}
	}


	/**
	 * Gives each key a stable numbered label. A null key falls back to the current date text, so
	 * null calls normally get a new number each time.
	 */
	public final String allocateLabel(String contact) {
		if (contact == null) {
			contact = new Date().toString();
		}

		SharedPreferences prefs = preferences.getPreferences();
		int number = prefs.getInt(contact, 0);

		// Numbers start at 1, so 0 means the key has none yet. Example: with maxNumber 3 stored, a
		// new key gets 4 and maxNumber becomes 4.
		if (number == 0) {
			int maxNumber = prefs.getInt("maxNumber", 0) + 1;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("maxNumber", maxNumber);
			editor.putInt(contact, maxNumber);
			// Both keys go in one commit, so the counter and the key's number are stored together.
			editor.commit();

			number = maxNumber;
		}

		return preferences.formatLabel(number);
	}




	/**
	 * Only group chats lose their entry; null and other chat types are ignored. The key is the
	 * chat id, the same key getSubjectOrParticipants passes to allocateLabel.
	 */
	public final void clearChatPreference(ChatId chatId){
		if(chatId==null ){
			return;
		}
		if (!chatId.isGroupChat()) {
			return;
		}
		SharedPreferences prefs = preferences.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(chatId.peer);
		editor.commit();
	}

	/**
	 * A zero or negative timeout leaves storage untouched and fires no callback.
	 */
	public final void muteChat(@NonNull ChatId chatId, long timeoutMs) {
		if (timeoutMs <= 0) {
			Timber.d("Invalid mute chat operation. Invalid duration.");
			return;
		}
		RichMessagingThreads.ThreadExtraInfo.mute(chatId.peer, timeoutMs);
		listener.onChatMutedFor(chatId,timeoutMs);
	}

	/**
	 * Does nothing for non-group chats. Participants are read before the termination entry is
	 * written, so the entry lists the members stored at that moment.
	 */
	public static void terminateChatByRemote(String sessionId, @NonNull ChatId chatId) {
		if (!chatId.isGroupChat()) {
			return;
		}
		List<String> participants = getParticipants(chatId);
		if (chatId.isGroupChat()) {
			// 5 is the system message type
			RichMessaging.getInstance().addChatSessionTerminationByRemote(sessionId, chatId.peer, participants, EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE);
		}
	}

	/**
	 * Returns an empty list for non-group chats and when no group info is stored.
	 */
	public static List<String> getParticipants(@NonNull ChatId chatId) {
		if (!chatId.isGroupChat()) {
			return Collections.emptyList();
		}
		GroupChatInfo groupInfoFromDB = RichMessaging.getInstance().getGroupChatInfo(chatId.peer);
		List<String> participants;
		if (groupInfoFromDB != null) {
			participants = groupInfoFromDB.getParticipants();
		} else {
			participants = Collections.emptyList();
		}
		Timber.i("Group chat '%s' has %s participants.", chatId.peer, participants.size());
		return participants;
	}

	/**
	 * True when one of the two newest type-5 rows for this contact in this group has status 26. An
	 * empty contact or a non-group chat gives false.
	 */
	public final boolean hasAddedByOtherStatus(@NonNull ChatId chatId, String item) {
		if (!chatId.isGroupChat()) {
			return false;
		}
		if (TextUtils.isEmpty(item)) {
			return false;
		}

		Cursor cursor = this.context2.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {
					"status"
				}, "(chat_id = ? )  AND (type=5) AND (contact = ? )", new String[] {
					chatId.peer, item
				}, "_date DESC");

		// 26 is the "chat added by other" status
		if (cursor != null) {
			// Each moveToNext advances, so this check and the next one look at the first and
			// second rows, newest first.
			if (cursor.moveToNext() && cursor.getInt(0) == 26) {
				cursor.close();
				return true;
			}

			if (cursor.moveToNext() && cursor.getInt(0) == 26) {
				cursor.close();
				return true;
			}

			cursor.close();
		}
		return false;
	}


	/**
	 * The configured maximum counts the user, so one is taken off; for example 10 gives 9. A value
	 * of 0 or below is returned unchanged.
	 */
	public static int getMaxGroupParticipants() {
		int numberOfParticipants = RcsSettings.getInstance().getMaxChatParticipants();
		if (numberOfParticipants > 0) {
			numberOfParticipants--; // subtract the user himself
		}
		return numberOfParticipants;
	}

	/**
	 * Fallback order: metadata subject, stored subject, comma-joined participants, then a label
	 * from allocateLabel. An empty id returns null.
	 */
	public final String getSubjectOrParticipants(String chatId) {
		if (TextUtils.isEmpty(chatId)) {
			Timber.v("Not possible getGroupChatSubjectWithDefault(). Invalid group chat ID");
			return null;
		}
		GroupChatInfo groupInfoFromDB = RichMessaging.getInstance().getGroupChatInfo(chatId);

		String subject = null;
		if (groupInfoFromDB != null) {
			if (groupInfoFromDB.getMetadata() != null && !StringUtils.isEmpty(groupInfoFromDB.getMetadata().getSubject())) {
				subject = groupInfoFromDB.getMetadata().getSubject();
			} else {
				subject = groupInfoFromDB.getSubject();
			}
		}
		if (TextUtils.isEmpty(subject)) {
			List<String> participants = Collections.emptyList();
			if (groupInfoFromDB != null) {
				participants = groupInfoFromDB.getParticipants();
			}
			if (!participants.isEmpty()) {
				subject = TextUtils.join(",", participants);
			} else {
				// Keyed by the chat id, so the same group keeps its label until
				// clearChatPreference removes it.
				subject = allocateLabel(chatId);
			}
		}
		return subject;
	}

	/**
	 * Mark a chat to be left.
	 *
	 * @param chatId
	 *        chat ID
	 * @return Returns t/f/ if the marking was performed
	 */
	public static boolean markToLeave(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			return RichMessaging.getInstance().markGroupChatAsToBeLeft(chatId.peer);
		}
		return false;
	}

	public static boolean isClosed(@NonNull ChatId chatId) {
		if (!chatId.isGroupChat()) {
			return false;
		}
		return RichMessagingThreads.isThreadClosed(chatId.peer);
	}

	/**
	 * Returns 0 for every chat type except broadcast.
	 */
	public static int getThreadMethod(@NonNull ChatId chatId) {
		if (chatId.isBroadcast()) {
			return RichMessagingThreads.ThreadExtraInfo.getMethod(chatId.peer);
		}
		return 0;
	}





	/**
	 * Missing or empty files return null before fileMimeType is used.
	 */
	public static byte[] createFileThumbnail(String fileName, MimeType fileMimeType) {
		if (!FileUtils2.isNonEmptyFile(fileName)) {
			return null;
		}
		return ChatUtils.createFileThumbnail(fileName, fileMimeType.toString());
	}

	/**
	 * Returns null when the stored name is the user's own number, so a number is not shown as a
	 * name.
	 */
	public final String getDisplayName() {
		String myDisplayName = RcsSettings.getInstance().getUserProfileImsDisplayName();

		PhoneNumber myNumber = PhoneNumbers.getDefaultPhoneNumber(context2);
		PhoneNumber displayName = PhoneNumber.parse(myDisplayName);

		// The value can be a number.
		if (PhoneNumber.areSameNumbers(myNumber, displayName)) {
			myDisplayName = null;
		}

		return myDisplayName;
	}

	/**
	 * Sets the display name of the user. Surrounding whitespace of a non-empty name is trimmed.
	 *
	 * @param displayName the display name to set
	 */
	public static void setDisplayName(String displayName) {
		if (!TextUtils.isEmpty(displayName)) {
			displayName = displayName.trim();
		}

		RcsSettings.getInstance().setUserProfileImsDisplayName(displayName);
	}

	/**
	 * Stores nothing. Listeners get onChatChanged with a null chat id and must accept null.
	 */
	public final void resetDisplayName(){
		//we will need to notify our clients
		this.listener.onChatChanged(null);
	}

	public static GroupChatInfo getGroupChatInfo(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			return RichMessaging.getInstance().getGroupChatInfo(chatId.peer);
		}
		return null;
	}

	public final void muteChatNotifications(@NonNull  ChatId chatId) {
		RichMessagingThreads.ThreadExtraInfo.mute(chatId.peer);
		listener.onChatMuted(chatId);
	}

	public final void unmuteChatNotifications(@NonNull ChatId chatId) {
		RichMessagingThreads.ThreadExtraInfo.unmute(chatId.peer);
		listener.onChatUnmuted(chatId);
	}

	/**
	 * Reads only convergent threads of type 2 with the mute flag set. Each id is wrapped as a
	 * group chat id, and invalid ids are dropped.
	 */
	public final List<ChatId> getMutedChats(){
		Cursor cursor = this.context2.getContentResolver().query(RichMessagingThreads.Convergent.CONTENT_URI, new String[] {
					 "th_id"
				}, "th_type = 2 AND th_muted = 1 ", null, null);

		List<ChatId> convergentChatIds = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatId chatId = ChatIdFactory.groupChatId(cursor.getString(0));
				if (chatId.isValid()){
					convergentChatIds.add(chatId);
				}
			}
			cursor.close();
		}
		return convergentChatIds;
	}

	public final void notifyChatChanged( @NonNull ChatId chatId){
		listener.onChatChanged(chatId);
	}

	/**
	 * True only when the chat has exactly one row in the messaging data. Non-group chats and a
	 * null cursor give false.
	 */
	public final boolean hasOneMessage(@NonNull ChatId chatId){
		if (!chatId.isGroupChat()) {
			return false;
		}
		Cursor cursor = this.context2.getContentResolver().query(RichMessagingData.CONTENT_URI, null,
			"chat_id = ?", new String[] {
					chatId.peer
			}, null);
		if (cursor != null ) {
			try {
				return cursor.getCount() == 1;
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns the online participants of a group chat, leaving out the user's own number.
	 */
	public final List<String> getOnlineParticipants(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			List<String> participants = RichMessaging.getInstance().getGroupChatParticipantsOnline(chatId.peer);
			// The list returned by the store is changed in place, so it must be mutable. An empty
			// result is returned as is.
			if (CollectionUtils.isNotEmpty(participants)) {
				PhoneNumber myNumber = PhoneNumbers.getDefaultPhoneNumber(context2);
				if (myNumber.isValid()) {
					participants.remove(myNumber.getNumber());
				}
			}
			return participants;
		}
		return Collections.emptyList();
	}


	/**
	 * Needs a non-zero recipient limit, plus either the provider's permission or selected
	 * technology code 1.
	 */
	public final boolean isOneToManyEnabled(){
		boolean isEnabled = RcsSettings.getInstance().getMaxMessagingOneToManyRecipients() != 0;
		return isEnabled && (
				(preferences.isOneToManyAllowed()) ||  RcsSettings.getInstance().getOneToManySelectedTech() == 1);
	}



	/**
	 * A LinkedHashSet keeps queue order and drops duplicate ids.
	 */
	public static Set<ChatId> getSingleChatIds(){

		Set<ChatId> ids = new LinkedHashSet<>();
		for (String value : RichMessaging.getInstance().getSingleChatQueues()){
			ChatId chatId = ChatIdFactory.singleChatId(value);
			if (chatId.isValid()){
				ids.add(chatId);
			}
		}

		return ids;
	}

	public final Set<ChatId> getRejoinableChats(){
		Set<ChatId> rejoinableChats = new LinkedHashSet<>();
		for (String value: GroupChat.getRejoinableChats(this.context2.getContentResolver())){
			ChatId chatId = ChatIdFactory.groupChatId(value);
			if (chatId.isValid()){
				rejoinableChats.add(chatId);
			}
		}
		return rejoinableChats;
	}

	public static boolean isRejoinable(@NonNull ChatId chatId){
		if (!chatId.isGroupChat()) {
			return false;
		}
		return TextUtils.isEmpty(RichMessaging.getInstance().getGroupChatRejoinId(chatId.peer));
	}

	/**
	 * Returns null for non-group chats, a null cursor or no row. Columns are read by position (1
	 * status, 3 timestamp, 4 participants), so they depend on the cursor's projection.
	 */
	public final ChatInitiation<List<String>, MessageStatus, Long> getChatInitiationInfo(@NonNull ChatId chatId) {
		ChatInitiation<List<String>, MessageStatus, Long> result = null;
		if (chatId.isGroupChat()) {
			Cursor cursor = RichMessagingThreads.getGroupChatInitiationCursor(context2.getContentResolver(), chatId.peer);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(1);
					String commaSeparatedParticipants = cursor.getString(4);
					long timestamp = cursor.getLong(3);
					String[] participants = RichMessaging.getParticipants(commaSeparatedParticipants);

					// 14 is the "chat invited" status
					result = new ChatInitiation<>(Arrays.asList(participants),
							(status == EventLogData.EVENT_INVITED ? MessageStatus.CHAT_INVITED : MessageStatus.CHAT_INITIATED),
							timestamp);
				}
				cursor.close();
			}
		}

		return result;
	}


	public static boolean isMuted(@NonNull ChatId chatId) {
		return RichMessagingThreads.isThreadMuted(chatId.peer);
	}

	/**
	 * Group chats use the group thread count. For single chats, when XMS is supported, the second
	 * column of the byphone unreadcount row is added. Other types give 0.
	 */
	public final int getUnreadCount(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			return RichMessagingThreads.getGroupThreadUnreadCount(context2.getContentResolver(), chatId.peer);
		}
		if (chatId.isSingleChat()) {
			int count = RichMessagingThreads.getSingleThreadUnreadCount(context2.getContentResolver(), chatId.peer);
			if (DeviceUtils.isXmsSupported()) {
				Uri uri = XMSData.CONTENT_URI.buildUpon().appendPath("byphone").appendPath(chatId.peer).appendPath("unreadcount").build();

				Cursor cursor = this.context2.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						count += cursor.getInt(1);
					}
					cursor.close();
				}
			}
			return count;
		}
		return 0;
	}

	public static String getSubject(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			GroupChatInfo groupInfoFromDB = RichMessaging.getInstance().getGroupChatInfo(chatId.peer);
			if (groupInfoFromDB != null) {
				if (groupInfoFromDB.getMetadata() != null
						&& !StringUtils.isEmpty(groupInfoFromDB.getMetadata().getSubject())) {
					return groupInfoFromDB.getMetadata().getSubject();
				}
				return groupInfoFromDB.getSubject();
			}
		}
		return null;
	}

	public static String getIcon(@NonNull ChatId chatId) {
		if (chatId.isGroupChat()) {
			GroupChatInfo groupInfoFromDB =  RichMessaging.getInstance().getGroupChatInfo(chatId.peer);
			if (groupInfoFromDB != null) {
				if (groupInfoFromDB.getMetadata()!= null &&
						!StringUtils.isEmpty(groupInfoFromDB.getMetadata().getIcon())) {
					return  groupInfoFromDB.getMetadata().getIcon();
				}
			}
		}

		return null;
	}

	/**
	 * Returns -1 when the thread has no extra-info row.
	 */
	public final long getMuteExpireDate(@NonNull ChatId chatId) {

		String selection = "th_id = ?";
		Cursor cursor = this.context2.getContentResolver().query(RichMessagingThreads.ThreadExtraInfo.CONTENT_URI, new String[] {
			"mute_expire_date"
		}, selection, new String[] {
			chatId.peer
		}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return -1;
	}

	public static boolean isMarkedToLeave(@NonNull ChatId chatId) {
		if (!chatId.isGroupChat()) {
			return false;
		}
		return RichMessaging.getInstance().isGroupChatMarkedAsToBeLeft(chatId.peer);
	}

	public static int getGroupStatus(@NonNull ChatId chatId){
		if (!chatId.isGroupChat()) {
			return -1;
		}
		return RichMessaging.getInstance().getGroupChatStatus(chatId.peer);
	}

	/**
	 * Rows are read oldest first, so the last type-5 status per chat decides. For example, 22
	 * followed by 12 leaves the chat out.
	 */
	public final Set<ChatId> getTerminatedChats(){

		Set<ChatId> chatIds = new LinkedHashSet<>();

		Cursor cursor = this.context2.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {
			"chat_id", "status"
		}, " (type=5) ", null, "_date ASC");

		if (cursor != null) {
			while (cursor.moveToNext()) {

				ChatId chatId = ChatIdFactory.groupChatId(cursor.getString(0));
				if (!chatId.isValid()){
					continue;
				}

				int status = cursor.getInt(1);
				boolean contains = chatIds.contains(chatId);
				switch (status) {
					case 21: // terminated by user
					case 22: // terminated by remote
						if (!contains) {
							chatIds.add(chatId);
						}
						break;

					default:
						if (contains) {
							chatIds.remove(chatId);
						}
						break;
				}
			}

			cursor.close();
		}

		return chatIds;
	}

	/**
	 * Collects each chat once, in the order of its oldest type-5 row with status 30.
	 */
	public final Set<ChatId> getDraftChats() {

		Set<ChatId> chatIds = new LinkedHashSet<>();

		Cursor cursor = this.context2.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {
			"chat_id"
		}, "type=5 AND status=30", null, "_date ASC");

		if (cursor != null) {
			while (cursor.moveToNext()) {

				ChatId chatId = ChatIdFactory.groupChatId(cursor.getString(0));
				if (!chatId.isValid()){
					continue;
				}
				chatIds.add(chatId);
			}

			cursor.close();
		}

		return chatIds;
	}

	/**
	 * Returns null when the thread id is unknown or the resulting id is invalid. The id source is
	 * always 0.
	 */
	public final ChatId getChatIdByThreadId(@NonNull String threadId){
		String thIdCondition = "th_id = ?";

		Cursor cursor = this.context2.getContentResolver().query(RichMessagingThreads.Convergent.CONTENT_URI, new String[] {
			"th_type"
		}, thIdCondition, new String[] {
			threadId
		}, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					ChatId chatId = ChatIdFactory.createChatId(ConversationType.fromCode(cursor.getInt(0)), threadId, 0);
					if (chatId != null && chatId.isValid()){
						return chatId;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	public static void setDraft(@NonNull ChatId chatId, String message) {
		RichMessagingThreads.ThreadExtraInfo.updateDraft(chatId.peer, message);
	}

	public static String getDraft(@NonNull ChatId chatId) {
		return RichMessagingThreads.ThreadExtraInfo.getDraft(chatId.peer);
	}

	public static void removeDraft(@NonNull ChatId chatId) {
		RichMessagingThreads.ThreadExtraInfo.removeDraft(chatId.peer);
	}
}
