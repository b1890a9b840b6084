/*
 * Bridges a web client and the local messaging store. Conversation threads come from a
 * content-provider query and are turned into WebConversation objects. Chat messages, call-log rows
 * and group participant changes are turned into WebEntry objects through their builders. Requests
 * from the web (load, page, search, delete, mark displayed) map web peers and entry type names
 * back to ChatId and HistoryId values. The notify methods push local changes to the one subscribed
 * listener and do nothing while none is set. Call events share a per-number map that keeps one
 * integer id for an ongoing call until it disconnects.
 */
package com.meldalio.rcslib.webaccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.MessageFileInfo;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.ConversationType;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.LinkMessageParser;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.ChatInitiation;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;
import com.meldalio.rcslib.utils.media.MediaUtils;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.listeners.WebAccessHistoryEventsListener;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.objects.WebState;
import com.calmetra.wmc.webaccess.objects.WebUri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import timber.log.Timber;

/**
 * Adaptation layer for providing access from web to the internal messaging
 * history.
 */
public class WebHistoryAdapter implements IWebAccessHistory
{
	/**
	 * Declares no methods; the constructor only stores the instance it is given in host.
	 */
	public interface ChatHistoryHost {
	}

	/**
	 * Source of the chats, messaging, contacts, chat history, account and chat controllers and the
	 * Android Context that every lookup below goes through.
	 */
	private final AppDependencies services;
	private final ChatHistoryHost host;
	/**
	 * Maps a phone number, exactly as passed to notifyCallEvent, to the id reported to the web for
	 * its current call. An entry lives from the first event for that number until an event with a
	 * state other than ringing, calling or connected removes it. Keys are compared as raw strings,
	 * so two spellings of one number get two ids.
	 */
	private ArrayMap<String, Integer> callIds = new ArrayMap<String, Integer>();
	/**
	 * Next call id to hand out. It only grows. If number A gets 0 and number B gets 1, and A then
	 * disconnects and calls again, A gets 2 rather than 0.
	 */
	private int nextCallId = 0;
	/**
	 * Single subscriber set by subscribe and cleared by unsubscribe; each notify method checks it
	 * for null before building anything.
	 */
	private WebAccessHistoryEventsListener listener;
	
	public WebHistoryAdapter(AppDependencies services, ChatHistoryHost host)
	{
		this.services = services;
		this.host = host;
	}

	/**
	 * Picks the threads table from a settings flag; loadConversations and notifyMessagesDeleted
	 * both query it, so they always read the same source.
	 */
	private static Uri getThreadsUri() {
		return RcsSettings.getInstance().isAlternativeMessagingAvailable() ?
				RichMessagingThreads.Convergent.CONTENT_URI :
				RichMessagingThreads.CONTENT_URI;
	}

	/**
	 * Converts the row the caller has already positioned the cursor on. Returns null for a null or
	 * closed cursor, an empty thread id, a group with no stored info, a single chat whose id is
	 * not a valid phone number, or any other conversation type, so callers must skip nulls. Every
	 * column named here must be in the query projection, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	private WebConversation readConversation(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return null;
		}
		final WebConversation.Builder conversationBuilder = new WebConversation.Builder();
		final String tid = cursor.getString(cursor.getColumnIndexOrThrow("th_id"));
		final ConversationType type = ConversationType.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("th_type")));
		final String number = cursor.getString(cursor.getColumnIndexOrThrow("msg_from"));
		final String subject = cursor.getString(cursor.getColumnIndexOrThrow("th_subject"));
		final boolean isClosed = cursor.getInt(cursor.getColumnIndexOrThrow("th_closed")) > 0;
		final int unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("th_unread_count"));
		cursor.getInt(cursor.getColumnIndexOrThrow("th_muted"));
		final String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("msg_mime_type"));
		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
		final int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
		final String content = cursor.getString(cursor.getColumnIndexOrThrow("msg_data"));
		// Turns the last message's raw type code and MIME string into the typed values that
		// getTextPreview expects.
		final MessageRow row = new MessageRow(messageType, content, mimeType);

		// Checked only after all columns are read, so a row with an empty thread id still needs
		// every column to be present.
		if (TextUtils.isEmpty(tid)) {
			Timber.d("getWebConversation: Invalid chat ID: {%1$s, %2$s}", type, number);
			return null;
		}

		// Group conversations carry a closed or none state, a subject and a participant list.
		// Single chats get only uri, preview, unread count and timestamp.
		if (type == ConversationType.GROUP_CHAT) {
			// Group info must exist; without it the whole conversation is left out of the result.
			GroupChatInfo info = services.getChats().getGroupChatInfo(ChatIdFactory.groupChatId(tid));
			if(info == null) {
				return null;
			}
			conversationBuilder
					.setUri(getWebUri(ChatIdFactory.groupChatId(tid)))
					.setTech("im")
					.setState(isClosed ? "closed" : "none")
					.setUnreadCount(unreadCount)
					.setTimestamp(timestamp);
			List<Pair<WebUri, WebState>> states = new ArrayList<>();
			// Each participant becomes a normalized peer uri paired with an empty state; empty
			// contact ids are skipped, not reported.
			for(String contact : info.getParticipants()) {
				if (TextUtils.isEmpty(contact)) {
					// Contact ID must be valid
					Timber.d("getWebConversation: Invalid group chat participant: {%1$s}", tid);
					continue;
				}
				states.add(new Pair<>(getPeerUri(contact), new WebState.Builder().build()));
			}
			conversationBuilder.setParticipants(states);

			// An empty thread subject falls back to a text built by the chats service from the
			// thread id.
			if (TextUtils.isEmpty(subject)) {
				conversationBuilder.setSubject(services.getChats().getSubjectOrParticipants(tid));
			} else {
				conversationBuilder.setSubject(subject);
			}
			conversationBuilder.setTextPreview(getTextPreview(services.getContext(), row.type, row.contentType, row.body));
		} else if (type == ConversationType.SINGLE_CHAT) {
			// The thread id is parsed as a phone number; threads that do not parse as valid are
			// hidden from the web.
			if(!PhoneNumber.parse(tid).isValid()) {
				Timber.d("Found invalid chat ID to be used on web: %1$s", tid);
				return null;
			}
			conversationBuilder
					.setUri(getWebUri(ChatIdFactory.singleChatId(tid)))
					.setTextPreview(getTextPreview(services.getContext(), row.type, row.contentType, row.body))
					.setUnreadCount(unreadCount)
					.setTimestamp(timestamp);
		} else {
			return null;
		}
		return conversationBuilder.build();
	}

	/**
	 * Typed view of the thread's last message, kept only long enough to compute the conversation
	 * preview.
	 */
	private static final class MessageRow {
		ChatMessageType type;
		String body;
		MimeType contentType;

		MessageRow(int messageType, String content, String mimeType) {
			this.type = ChatMessageType.fromCode(messageType);
			this.body = content;
			this.contentType = MimeType.fromMimeType(mimeType);
		}
	}

	/**
	 * Maps one stored message to a builder. Tech comes from the message type family and state from
	 * the status; type-specific fields follow. Returns null only when a sticker or geolocation
	 * body cannot be parsed, and callers drop such messages. Group system messages return a
	 * participant entry instead of a message entry.
	 */
	private WebEntry.Builder buildEntry(@NonNull ChatMessage message) {
		Timber.d("buildWebEntry: {message: %1$s}", message);

		// The web id is an int, so the long record id is narrowed by the cast.
		WebEntry.Builder builder = new WebEntry.Builder()
				.setId((int)message.getHistoryId().getRecordId())
				.setTimestamp(message.getLocalTimestamp())
				.setIncoming(message.isIncoming());
		String tech;
		// Chat, file, location, vCard and group system types are reported as "im", SMS and MMS
		// types as "xms", and anything else as "unknown".
		switch (message.getMessageType()) {
			case CHAT_MESSAGE_IN:
			case CHAT_MESSAGE_OUT:
			case GROUPCHAT_MESSAGE_IN:
			case GROUPCHAT_MESSAGE_OUT:
			case CHAT_MESSAGE_FT_IN:
			case CHAT_MESSAGE_FT_OUT:
			case GROUPCHAT_FT_IN:
			case GROUPCHAT_FT_OUT:
			case CHAT_MESSAGE_LOCATION_IN:
			case CHAT_MESSAGE_LOCATION_OUT:
			case GROUPCHAT_MESSAGE_LOCATION_IN:
			case GROUPCHAT_MESSAGE_LOCATION_OUT:
			case CHAT_MESSAGE_VCARD_IN:
			case CHAT_MESSAGE_VCARD_OUT:
			case GROUPCHAT_MESSAGE_VCARD_IN:
			case GROUPCHAT_MESSAGE_VCARD_OUT:
			case GROUPCHAT_SYSTEM_MESSAGE:
				tech = "im";
				break;
			case SMS_IN:
			case SMS_OUT:
			case SMS_QUEUED_OUT:
			case MMS_IN:
			case MMS_OUT:
			case MMS_PART_IN:
			case MMS_PART_OUT:
				tech = "xms";
				break;
			default:
				tech = "unknown";
				break;
		}
		builder.setTech(tech).setType(getTypeName(message.getMessageType()));
		String state;
		// Terminated statuses count as sent, and any status not listed falls to "none". Outgoing
		// SMS can be raised to delivered further down.
		switch (message.getStatus()) {
			case SENT:
			case SENT_AS_SMS:
			case SENT_AS_MMS:
			case TERMINATED:
			case TERMINATED_BY_REMOTE:
			case TERMINATED_BY_USER:
				state = "sent";
				break;
			case RECEIVED_BUT_NOT_DOWNLOADED:
				state = "pending_accept";
				break;
			case QUEUED:
			case CHAT_INITIATED:
			case DRAFT:
				state = "pending";
				break;
			case PAUSED:
			case IN_PROGRESS:
			case STARTED:
				state = "sending";
				break;
			case DELIVERED:
			case ALL_DELIVERED:
			case REPORT_REQUESTED:
				state = "delivered";
				break;
			case DISPLAYED:
			case ALL_DISPLAYED:
				state = "displayed";
				break;
			case REJECTED_BY_MAX_SIZE:
			case CANCELED:
			case FAILED:
			case FAILED_PROCESSING:
				state = "failed";
				break;
			case RECEIVED:
				state = "received";
				break;
			default:
				state = "none";
		}
		// Only incoming messages name a sender; outgoing entries leave from null.
		builder.setState(state)
				.setTextPreview(getTextPreview(services.getContext(), message.getMessageType(), message.getMimeType(), message.getContent()))
				.setFrom(message.isIncoming() ? getPeerUri(message.getContact()) : null);
		// Branch order matters: stickers and geolocation bodies are tested before file transfers
		// and locations, so they get latitude and longitude instead of file metadata.
		if (message.isRichCallSharing()) {
			// No extra data is added for file transfers
		} else if (message.isSticker() || LinkMessageParser.isGeolocMessage(message.getContent())) {
			// A parse failure drops the whole entry rather than sending a location without
			// coordinates.
			GeolocPush push = GeolocParser.parse(message.getContent());
			if (push == null) {
				return null;
			}

			// Overrides the type set from getTypeName, so a sticker or geolocation chat message
			// appears to the web as "location".
			builder.setType("location");
			builder.setLatitude(push.getLatitude());
			builder.setLongitude(push.getLongitude());
		} else if (message.isFileTransfer() || message.isLocation()) {
			// Stored file info wins; without it the builder falls back to the message's own total
			// size and MIME type, with no URL, name or thumbnail.
			MessageFileInfo fileInfo = services.getMessaging().getMessageFileInfo(message.getHistoryId());
			if (fileInfo != null) {
				builder.setFileUrl(fileInfo.fileUrl)
						.setFileName(fileInfo.filename)
						.setMimeType(fileInfo.fileType)
						.setFileSize(fileInfo.fileSize)
						.setThumbUrl(fileInfo.thumbUrl)
						.setThumbMimeType(fileInfo.thumbType);

				// Validity is sent only when it is present and positive; zero or negative values
				// are omitted.
				if (fileInfo.fileValidity != null && fileInfo.fileValidity > 0) {
					builder.setValidity(fileInfo.fileValidity.toString());
				}
			} else {
				builder.setFileSize(message.getTotalSize());
				builder.setMimeType(message.getMimeType().toString());
			}
			// The message content is treated as a local path. When it names a non-empty file, the
			// file name comes from the path, audio gets its duration (narrowed to int, and only
			// when positive), and hasFile is set.
			if (FileUtils2.isNonEmptyFile(message.getContent())) {
				builder.setFileName(FilePathUtils.getFileNameFromPath(message.getContent()));
				if (message.getMimeType().isAudio()) {
					long duration = MediaUtils.getDuration(message.getContent());
					if (duration > 0) {
						builder.setDuration((int) duration);
					}
				}
				builder.setHasFile(true);
			}
		} else if (message.isSms()) {
			// Outgoing SMS in SENT status is shown to the web as delivered, replacing the "sent"
			// mapped above.
			if (message.isOutgoing() && message.getStatus() == MessageStatus.SENT) {
				builder.setState("delivered");
			}
		} else if (message.isGroupMessage() && message.isSystemMessage()) {
			// Participant entry should be returned in this case
			return buildParticipantEntry(Collections.singletonList(message.getContact()), message.getStatus())
					.setId((int)message.getHistoryId().getRecordId())
					.setTimestamp(message.getLocalTimestamp());
		}

		// Only outgoing, non-system group messages carry per-participant states. Delivered,
		// displayed and sent keep their names and every other status becomes "pending". Each state
		// is stamped with the message's server timestamp, and displayed is true only for
		// ALL_DISPLAYED.
		if (message.isOutgoing() && !message.isSystemMessage() && message.isGroupMessage()) {
			List<Pair<WebUri, WebState>> states = new ArrayList<>();
			Map<String, MessageStatus> data = services.getMessaging().getParticipantStatuses(message.getHistoryId());
			for (String peer : data.keySet()) {
				String peerState;
				switch (data.get(peer)) {
					case DELIVERED:
						peerState = "delivered";
						break;
					case DISPLAYED:
						peerState = "displayed";
						break;
					case SENT:
						peerState = "sent";
						break;
					default:
						peerState = "pending";
						break;
				}
				states.add(new Pair<>(getPeerUri(peer),
						new WebState.Builder().setState(peerState).setStateTimestamp(message.getServerTimestamp()).build()));
			}
			builder.setParticipantsStates(states);
			builder.setDisplayed(message.getStatus() == MessageStatus.ALL_DISPLAYED);
		}

		return builder;
	}

	/**
	 * Fills defaults that callers override: the unknown history id as id and the current time as
	 * timestamp, with no uri. CHAT_ADDED and CHAT_ADDED_BY_OTHER map to "added", CHAT_DECLINED and
	 * CHAT_LEFT to "left", and every other status to "invited". Each participant is normalized
	 * through getPeerUri.
	 */
	@NonNull
	private WebEntry.Builder buildParticipantEntry(@NonNull List<String> participants, @NonNull MessageStatus status) {
		WebEntry.Builder builder = new WebEntry.Builder()
				.setId(((int) HistoryId.createUnknown().getRecordId()))
				.setTimestamp(Calendar.getInstance().getTimeInMillis())
				.setFrom(null)
				.setType("participant");
		String state;
		switch(status) {
			case CHAT_ADDED:
			case CHAT_ADDED_BY_OTHER:
				state = "added";
				break;
			case CHAT_DECLINED:
			case CHAT_LEFT:
				state = "left";
				break;
			default:
				state = "invited";
		}
		builder.setState(state);
		List<WebUri> represents = new ArrayList<>();
		for (String participant : participants) {
			represents.add(getPeerUri(participant));
		}
		builder.setParticipants(represents);

		return builder;
	}

	/**
	 * Accepts a null log entry and returns null then, as it does for a missing or non-positive
	 * setup id or for info that is missing, incomplete or has no parameter set. Otherwise it
	 * copies a non-blank subject, the picture's local name and size with its remote URL, the
	 * location, and the important flag.
	 */
	@Nullable
	private WebEntry buildCallComposerEntry(EnrichedCallLog.LogEntry logEntry) {
		if (logEntry == null || logEntry.getSetupInfoId() == null || logEntry.getSetupInfoId() <= 0) {
			return null;
		}
		EnrichedCallLog.CallComposer.Info cinfo = EnrichedCallLog.CallComposer.getInfo(logEntry.getSetupInfoId());
		if (cinfo == null || !cinfo.isComplete() || !cinfo.isAnyParamSet()) {
			return null;
		}

		final WebEntry.Builder builder = new WebEntry.Builder();
		if (!TextUtils.isEmpty(cinfo.getSubject()) && TextUtils.getTrimmedLength(cinfo.getSubject()) > 0) {
			builder.setSubject(cinfo.getSubject());
		}
		if (cinfo.getPicture() != null) {
			builder.setFileName(cinfo.getPicture().getLocalFile().getName());
			builder.setFileSize(cinfo.getPicture().getLocalFile().length());
			builder.setFileUrl(cinfo.getPicture().getRemoteUrl().toString());
		}
		// A zero latitude or zero longitude is treated as no location, so such coordinates are not
		// forwarded and also do not select the location preview below.
		if (cinfo.getLocation() != null && cinfo.getLocation().getLatitude() != 0 && cinfo.getLocation().getLongitude() != 0) {
			builder.setLatitude(cinfo.getLocation().getLatitude());
			builder.setLongitude(cinfo.getLocation().getLongitude());
		}
		builder.setImportant(cinfo.isImportant());
		// Preview priority is image text when there is a picture, then the direction-specific
		// location text, then the raw subject, which may be null.
		builder.setTextPreview(cinfo.hasPicture() ?
				services.getContext().getString(R.string.chat_history_item_image) :
				cinfo.getLocation() != null && cinfo.getLocation().getLongitude() != 0 && cinfo.getLocation().getLatitude() != 0 ?
						services.getContext().getString(logEntry.isIncoming() ? R.string.chat_location_received : R.string.chat_location_sent) :
						cinfo.getSubject()
		);
		return builder.build();
	}

	/**
	 * Returns null for a null message, an invalid chat id, a chat with no web uri, or a message
	 * that buildEntry drops. The uri set is always the chat's uri, not the sender's.
	 */
	@Nullable
	private WebEntry getWebEntry(@NonNull ChatId chatId, ChatMessage message) {
		Timber.d("getWebEntry: {chatId: %1$s, message: %2$s}", chatId, message);

		if (message == null || !chatId.isValid()) {
			return null;
		}

		WebUri webUri = getWebUri(chatId);
		if (webUri == null) {
			return null;
		}

		WebEntry.Builder entryBuilder = buildEntry(message);
		if (entryBuilder == null) {
			return null;
		}
		return entryBuilder.setUri(webUri).build();
	}

	/**
	 * Produces the type names the web sends back to deleteMessages and messageDisplayed. Types
	 * outside this set fall back to the enum's toString; deleteMessages tries to resolve such
	 * names through ChatMessageType.fromLabel.
	 */
	private static String getTypeName(ChatMessageType messageType) {
		switch (messageType) {
			case SMS_IN:
			case SMS_OUT:
			case SMS_QUEUED_OUT:
				return "sms";
			case CHAT_MESSAGE_IN:
			case CHAT_MESSAGE_OUT:
				return "chat";
			case GROUPCHAT_MESSAGE_IN:
			case GROUPCHAT_MESSAGE_OUT:
				return "group_chat";
			case CHAT_MESSAGE_FT_IN:
			case CHAT_MESSAGE_FT_OUT:
				return "file_transfer";
			case GROUPCHAT_FT_IN:
			case GROUPCHAT_FT_OUT:
				return "group_file_transfer";
			case CHAT_MESSAGE_LOCATION_IN:
			case CHAT_MESSAGE_LOCATION_OUT:
				return "location";
			case GROUPCHAT_MESSAGE_LOCATION_IN:
			case GROUPCHAT_MESSAGE_LOCATION_OUT:
				return "group_location";
			default:
				return messageType.toString();
		}
	}

	/**
	 * Checks run in a fixed order: MMS first, then group system messages, which get the invite
	 * text. Plain messages and SMS return the content unchanged. File transfers get a kind label,
	 * and audio shows the formatted duration of the file at the content path. Location, vCard and
	 * sticker get direction-specific strings, and every other type yields null. Public so
	 * conversation rows and message entries share one preview rule.
	 */
	public static String getTextPreview(Context context, @NonNull ChatMessageType type, @NonNull MimeType mimeType, String content) {
		if (type.isMms()) {
			return context.getString(R.string.chat_mms_message);
		}
		if (type.isGroupMessage() && type.isSystemMessage()) {
			return context.getString(R.string.group_chat_invite_message);
		}

		if (type.isMessage()) {
			return content;
		}

		if (type.isSms()) {
			return content;
		}

		if (type.isFileTransfer()) {
			String text = context.getString(R.string.file);
			if (mimeType.isImage()) {
				text = context.getString(R.string.chat_history_item_image);
			} else if (mimeType.isVideo()) {
				text = context.getString(R.string.chat_history_item_video);
			} else if (mimeType.isAudio()) {
				// Here the content is read as an audio file path; a zero duration falls back to
				// the generic audio label.
				long duration = MediaUtils.getDuration(content);
				if (duration != 0) {
					text = MediaUtils.formatDuration(duration);
				} else {
					text = context.getString(R.string.chat_history_item_audio);
				}
			}
			return text;
		}

		if (type.isLocation()) {
			return context.getString(type.isIncoming() ? R.string.chat_location_received : R.string.chat_location_sent);
		}

		if (type.isVcard()) {
			return context.getString(type.isIncoming() ? R.string.chat_vcard_received : R.string.chat_vcard_sent);
		}

		if (type.isSticker()) {
			return context.getString(type.isIncoming() ? R.string.chat_sticker_received : R.string.chat_sticker_sent);
		}

		if (type.isRichCallSharing()) {
			return null;
		}

		return null;
	}

	/**
	 * Returns an empty list when the chat has no web uri. Each message goes through buildEntry and
	 * dropped ones are skipped, so the result keeps input order but may be shorter than the input.
	 */
	private List<WebEntry> toWebEntries(@NonNull ChatId chatId, @NonNull Collection<ChatMessage> entries) {
		WebUri webUri = getWebUri(chatId);
		if (webUri == null) {
			return Collections.emptyList();
		}

		List<WebEntry> result = new ArrayList<>();
		for (ChatMessage entry : entries) {
			WebEntry.Builder entryBuilder = buildEntry(entry);
			if (entryBuilder != null) {
				result.add(entryBuilder.setUri(webUri).build());
			}
		}
		return result;
	}

	/**
	 * Both filters are optional: the thread id is bound as an argument, while the start time is
	 * written into the clause as a literal. Rows come newest first by message date, and rows that
	 * readConversation rejects are skipped. A null cursor yields an empty list.
	 */
	private List<WebConversation> loadConversations(@Nullable String peer, @Nullable Long timeFrom) {
		StringBuilder where = new StringBuilder();
		List<String> selectionArgs = new ArrayList<>();
		if (peer != null) {
			where = DatabaseUtils.appendSelectionClause(where, new StringBuilder("th_id=?"));
			selectionArgs.add(peer);
		}
		if (timeFrom != null) {
			where = DatabaseUtils.appendSelectionClause(where,
					new StringBuilder("msg_date>=").append(timeFrom.toString()));
		}
		List<WebConversation> webConversations = new ArrayList<>();
		// The argument array is passed only when the thread-id placeholder was added; with no
		// filter, the clause and arguments stay empty.
		Cursor cursor = services.getContext().getContentResolver().query(getThreadsUri(),
				RichMessagingThreads.DEFAULT_PROJECTION,
				where.toString(),
				selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
				"msg_date DESC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WebConversation webConversation = readConversation(cursor);
				if (webConversation != null) {
					webConversations.add(webConversation);
				}
			}
			cursor.close();
		}
		return webConversations;
	}

	/**
	 * Deletes the entry's record. For each candidate type it builds a history id from the web
	 * entry id. The record is removed only when that type fits the chat kind and the stored record
	 * belongs to this chat. Several types are tried because the web id does not say whether the
	 * message was incoming, outgoing or queued. Returns true if at least one record was deleted;
	 * an empty type list returns false.
	 */
	private boolean deleteMessagesOfTypes(@NonNull ChatId chatid, long entryId, ChatMessageType... checkTypes) {
		int deletedCount = 0;
		for (ChatMessageType type : checkTypes) {
			HistoryId historyId = HistoryId.of(type, entryId);
			ChatId dbChatId = null;
			// A candidate type is looked up only if it fits the chat kind. Groups accept group
			// messages and group transfers; single chats accept messages, SMS, MMS, MMS parts and
			// file transfers. Otherwise dbChatId stays null and the equals check below fails.
			if (chatid.isGroupChat() && (historyId.getType().isGroupMessage() ||
					historyId.getType().isGroupFileTransfer()) ||
					chatid.isSingleChat() && (historyId.getType().isMessage() || historyId.getType().isSms() ||
							historyId.getType().isMms() || historyId.getType().isMmsPart() || historyId.getType().isFileTransfer())) {
				dbChatId = services.getMessaging().getChatId(historyId);
			}
			// The stored record must belong to the requested chat, so an id that exists under
			// another chat is never deleted through this one.
			if (chatid.equals(dbChatId)) {
				if(services.getMessaging().deleteHistoryEntry(chatid, historyId)) {
					deletedCount++;
				}
			}
		}
		return deletedCount > 0;
	}

	/**
	 * State is "disconnected" unless the account is in a call with the logged number. In that case
	 * ringing is checked first, then connected, and otherwise "calling".
	 */
	private WebEntry.Builder buildCallEntry(@NonNull EnrichedCallLog.LogEntry logEntry) {
		final WebEntry.Builder builder = buildCallLogEntry(logEntry);
		String callState = services.getAccountController().isInCallWith(logEntry.getNumber()) ?
				(services.getAccountController().isRinging() ?
						"ringing" : (services.getAccountController().isConnected() ?
						"connected" : "calling")) : "disconnected";
		return builder.setState(callState);
	}

	/**
	 * Both uri and from are the caller's normalized peer uri, the call type is always "gsm", and
	 * the id is the log row id narrowed to int; no state is set here.
	 */
	private WebEntry.Builder buildCallLogEntry(@NonNull EnrichedCallLog.LogEntry logEntry) {
		return new WebEntry.Builder()
				.setId((int) logEntry.getId())
				.setUri(getPeerUri(logEntry.getNumber()))
				.setTimestamp(logEntry.getDate())
				.setIncoming(logEntry.isIncoming())
				.setDuration(logEntry.getDuration())
				.setMissed(logEntry.isMissed())
				.setFrom(getPeerUri(logEntry.getNumber()))
				.setCallType("gsm");
	}

	/**
	 * Group chats use the raw group id as peer with no alias. Single chats are normalized through
	 * getPeerUri. Invalid ids and other kinds yield null, which callers treat as nothing to send.
	 */
	private WebUri getWebUri(@NonNull ChatId chatId) {
		Timber.d("getWebUri: %1$s", chatId);

		if (!chatId.isValid()) {
			return null;
		}

		if (chatId.isGroupChat()) {
			return new WebUri.Builder().setPeer(chatId.peer).build();
		}

		return chatId.isSingleChat() ? getPeerUri(chatId.peer) : null;
	}

	/**
	 * The peer is rewritten to PhoneNumber's normalized number before the alias lookup, so the
	 * alias and the peer both refer to that normalized form.
	 */
	private WebUri getPeerUri(@NonNull String peer) {
		PhoneNumber phoneNumber = PhoneNumber.parse(peer);
		peer = phoneNumber.getNumber();
		Timber.d("getWebUri: %1$s", peer);

		String alias = services.getContacts().getAlias(peer);
		return new WebUri.Builder().setPeer(peer).setAlias(alias).build();
	}

	/**
	 * Reports a single conversation, keyed by the chat's peer, as deleted.
	 */
	protected final void notifyConversationDeleted(@NonNull ChatId chatId) {
		if (listener != null) {
			listener.onConversationsDeleted(Collections.singletonList(chatId.peer));
		}
	}

	/**
	 * Sends one "added" participant entry for the chat, with the current time and the unknown id
	 * from buildParticipantEntry.
	 */
	protected final void notifyParticipantAdded(@NonNull ChatId chatId, List<String> participants) {
		if (listener != null) {
			WebEntry entry = buildParticipantEntry(participants, MessageStatus.CHAT_ADDED)
					.setUri(getWebUri(chatId)).build();

			listener.onEntryAdded(entry);
		}
	}

	/**
	 * Same as notifyParticipantAdded but with CHAT_LEFT, so the entry state is "left".
	 */
	protected final void notifyParticipantLeft(@NonNull ChatId chatId, List<String> participants) {
		if (listener != null) {
			WebEntry entry = buildParticipantEntry(participants, MessageStatus.CHAT_LEFT)
					.setUri(getWebUri(chatId)).build();

			listener.onEntryAdded(entry);
		}
	}

	/**
	 * Single chats whose peer is not a valid number, and chats whose id source is 1, are only
	 * logged. Otherwise each history id is loaded and converted in order, and the unread count is
	 * pushed afterward, even when no ids were given.
	 */
	protected final void notifyMessagesAdded(@NonNull ChatId chatId, HistoryId... historyIds) {
		if (listener != null) {
			String message = null;
			// Validate the number to be used on web
			if (chatId.isSingleChat() && !PhoneNumber.parse(chatId.peer).isValid()) {
				message = "Not possible process add event. Invalid number to be used on web.";
			// Skip entries with remote source
			} else if (chatId.idSource == 1) {
				message = "Skipped entry add into web history. Entry has remote source.";
			} else {
				if (CollectionUtils.isNotEmpty(historyIds)) {
					for (int i = 0, count = historyIds.length; i < count; i++) {
						HistoryId historyId = historyIds[i];
						listener.onEntryAdded(getWebEntry(chatId, services.getMessaging().getChatMessageById(historyId)));
					}
				}
				listener.onUnreadCountUpdated(chatId.peer, services.getChats().getUnreadCount(chatId));
			}
			if (message != null) {
				Timber.d(message);
			}
		}
	}

	/**
	 * Unlike notifyMessagesAdded, this runs no number or source checks; each id is reloaded and
	 * resent, followed by the unread count.
	 */
	protected final void notifyMessagesUpdated(@NonNull ChatId chatId, HistoryId... historyIds) {
		if (listener != null) {
			if (CollectionUtils.isNotEmpty(historyIds)) {
				for (HistoryId historyId : historyIds) {
					listener.onEntryUpdated(getWebEntry(chatId, services.getMessaging().getChatMessageById(historyId)));
				}
			}
			listener.onUnreadCountUpdated(chatId.peer, services.getChats().getUnreadCount(chatId));
		}
	}

	/**
	 * Builds one id and type stub per valid history id, then re-reads the thread. If a row
	 * remains, the listener gets the stubs with an entry for the new latest message, followed by
	 * the unread count. If no row remains, it gets the stubs with no latest entry and then a
	 * conversation-deleted event.
	 */
	protected final void notifyMessagesDeleted(@NonNull ChatId chatId, HistoryId... historyIds) {
		if (listener != null) {
			List<WebEntry> deletedEntries = new ArrayList<>();
			for (HistoryId historyId : historyIds) {
				if (HistoryId.isValid(historyId)) {
					if (historyId.getType().isSms()) {
						// SMS rows can hold locations, which deleteMessages also retries as SMS,
						// so an extra "xms" "location" stub with the same id lets the web drop
						// either form.
						deletedEntries.add(new WebEntry.Builder()
								.setId((int) historyId.getRecordId())
								.setTech("xms")
								.setType("location")
								.build());
					}
					deletedEntries.add(new WebEntry.Builder()
							.setId((int) historyId.getRecordId())
							.setType(getTypeName(historyId.getType()))
							.build());
				}
			}

			Cursor cursor = services.getContext().getContentResolver().query(getThreadsUri(),
					RichMessagingThreads.DEFAULT_PROJECTION,
					"th_id=?",
					new String[] { chatId.peer },
					"msg_date DESC ");
			if (cursor != null) {
				try {
					// Because of the descending date order, the first row is the thread's latest
					// message.
					if (cursor.moveToFirst()) {
						int unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("th_unread_count"));
						int id = cursor.getInt(cursor.getColumnIndexOrThrow("msg_id"));
						String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("msg_mime_type"));
						long date = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
						int type = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
						String content = cursor.getString(cursor.getColumnIndexOrThrow("msg_data"));
						// The rebuilt message has only id, timestamp, content, MIME type and
						// message type; direction, status and contact keep whatever defaults the
						// message builder gives them.
						listener.onMessagesDeleted(
								deletedEntries,
								chatId.peer,
								getWebEntry(chatId, new ChatMessage.ChatMessageBuilder()
										.setHistoryId(HistoryId.of(ChatMessageType.fromCode(type), id))
										.setLocalTimestamp(date)
										.setContent(content)
										.setMimeType(MimeType.fromMimeType(mimeType))
										.setMessageType(ChatMessageType.fromCode(type)).build())
						);
						listener.onUnreadCountUpdated(chatId.peer, unreadCount);
						// Returning here skips the conversation-deleted event below; the finally
						// block still closes the cursor.
						return;
					}
				} finally {
					cursor.close();
				}
			}
			// Reached when the query returns no cursor or the thread has no rows left.
			listener.onMessagesDeleted(deletedEntries, chatId.peer, null);
			listener.onConversationsDeleted(Collections.singletonList(chatId.peer));
		}
	}

	/**
	 * Fires only while subscribed and in a call with this number. It uses the last call-log row,
	 * which buildCallEntry checks against its own number, so if the last row belongs to another
	 * number the state is "disconnected" and nothing is sent.
	 */
	protected final void notifyCallComposerEvent(@NonNull String number) {
		Timber.d("Call composer: {phoneNumber: %1$s}", number);
		if (listener != null && services.getAccountController().isInCallWith(number)) {
			Timber.d("Call composer event: In call {phoneNumber: %1$s}", number);
			EnrichedCallLog.LogEntry logEntry = EnrichedCallLog.Calls.getLastCall(services.getContext());
			if (logEntry != null) {
				WebEntry webEntry = buildCallEntry(logEntry)
						.setCallComposerEntry(buildCallComposerEntry(logEntry)).build();
				if(!"disconnected".equals(webEntry.getState())) {
					Timber.d("Call composer event: Call log updated {phoneNumber: %1$s}", number);
					listener.onCall(webEntry);
				}
			}
		}
	}

	/**
	 * Uses the last call-log row when its number matches. Otherwise it builds a minimal entry with
	 * the raw number as peer, the current time and a contact alias. Ringing marks the call
	 * incoming and attaches composer data. Calling and connected keep the given state. Any other
	 * state is sent as "disconnected" and frees the id. Example: ringing for A gets id 0,
	 * connected for A reuses 0, and an ended event sends disconnected with 0 and removes A.
	 */
	protected final void notifyCallEvent(@NonNull String number, String state) {
		Timber.d("Call event: {phoneNumber: %1$s, event: %2$s}", number, state);
		if (listener != null) {
			EnrichedCallLog.LogEntry logEntry;
			WebEntry.Builder entryBuilder;

			if ((logEntry = EnrichedCallLog.Calls.getLastCall(services.getContext())) != null &&
					PhoneNumbers.areSameNumbers(logEntry.getNumber(), number)) {
				entryBuilder = buildCallLogEntry(logEntry);
			} else {
				entryBuilder = new WebEntry.Builder()
						.setUri(new WebUri.Builder().setPeer(number).build())
						.setTimestamp(Calendar.getInstance().getTimeInMillis())
						.setFrom(new WebUri.Builder().setAlias(
								services.getContacts().getAliasForPhone(
										PhoneNumber.parse(number))).build())
						.setCallType("gsm");
			}
			// Allocates an id only on the first event seen for this number string; later events
			// for the same call reuse it.
			if (callIds.get(number) == null) {
				callIds.put(number, nextCallId);
				nextCallId++;
			}
			entryBuilder.setId(callIds.get(number).intValue());
			entryBuilder.setState(state);
			// A null state throws NullPointerException here, since Java's switch on a String
			// rejects null.
			switch (state) {
				case "ringing":
					entryBuilder
							.setIncoming(true)
							.setCallComposerEntry(buildCallComposerEntry(logEntry));
					break;
				case "calling":
				case "connected":
					break;
				default:
					entryBuilder.setState("disconnected");
					callIds.remove(number);
					break;
			}
			WebEntry webEntry = entryBuilder.build();
			Timber.d("Call event: On Call state: %1$s {phoneNumber: %2$s, event: %3$s}", webEntry.getState(), number, state);
			listener.onCall(webEntry);
		}
	}

	//region IWebAccessHistory methods

	@Override
	public void allMessagesDisplayed(String peer) {
		// The web peer is resolved as a thread id. Only single and group chats are marked read, up
		// to the current time.
		Timber.d("allMessagesDisplayed: {peer: %1$s}", peer);
		ChatId chatId = services.getChats().getChatIdByThreadId(peer);
		if (chatId != null && (chatId.isSingleChat() || chatId.isGroupChat())) {
			services.getChatController().markReadUntil(chatId, Calendar.getInstance().getTimeInMillis());
		}
	}

	@Override
	public void deleteMessages(String peer, Boolean deleteAllMessages, List<WebEntry> entries, final SimpleHistoryCallback callback) {
		Timber.d("deleteMessages: {peer: %1$s, all: %2$s}", peer, deleteAllMessages);
		ChatId chatId = services.getChats().getChatIdByThreadId(peer);
		if (chatId == null || !chatId.isSingleChat() && !chatId.isGroupChat()) {
			if (callback != null) {
				callback.onResult(true, 304, "Invalid chat");
			}
			return;
		}
		int resultCode = 304; // Not modified
		int deleted = 0;
		if (deleteAllMessages) { // Delete whole conversation
			if (chatId.isGroupChat()) {
				services.getChats().clearChatPreference(chatId);
			}
			deleted = services.getMessaging().deleteChatHistory(chatId);
		} else if (CollectionUtils.isNotEmpty(entries)) {
			for (WebEntry entry : entries) {
				// The Integer id is unboxed into the long parameter of deleteMessagesOfTypes, so a
				// null id throws.
				final Integer entryId = entry.getId();
				final String type = entry.getType();
				Timber.d("Delete entry: {id: %1$s, type: %2$s}", entryId, type);
				final int deletedBefore = deleted;
				// Each web type name is the reverse of getTypeName and is tried against its
				// incoming and outgoing variants, plus the queued variant for SMS. A null type
				// throws NullPointerException.
				switch (type) {
					case "sms":
						if (deleteMessagesOfTypes(chatId, entryId,
								ChatMessageType.SMS_IN, ChatMessageType.SMS_OUT, ChatMessageType.SMS_QUEUED_OUT)) {
							deleted++;
						}
						break;
					case "chat":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.CHAT_MESSAGE_IN, ChatMessageType.CHAT_MESSAGE_OUT)) {
							deleted++;
						}
						break;
					case "group_chat":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.GROUPCHAT_MESSAGE_IN, ChatMessageType.GROUPCHAT_MESSAGE_OUT)) {
							deleted++;
						}
						break;
					case "file_transfer":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.CHAT_MESSAGE_FT_IN, ChatMessageType.CHAT_MESSAGE_FT_OUT)) {
							deleted++;
						}
						break;
					case "group_file_transfer":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.GROUPCHAT_FT_IN, ChatMessageType.GROUPCHAT_FT_OUT)) {
							deleted++;
						}
						break;
					case "location":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.CHAT_MESSAGE_LOCATION_IN, ChatMessageType.CHAT_MESSAGE_LOCATION_OUT)) {
							deleted++;
						}
						break;
					case "group_location":
						if (deleteMessagesOfTypes(chatId, entryId, ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_IN, ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_OUT)) {
							deleted++;
						}
						break;
					default:
						// Names outside the known set are resolved by label and tried as that
						// single type only.
						ChatMessageType localType = ChatMessageType.fromLabel(type);
						if (localType != ChatMessageType.UNKNOWN) {
							Timber.d("Trying delete entry from local type: {id: %1$s, type: %2$s}", entryId, type);
							if (deleteMessagesOfTypes(chatId, entryId, localType)) {
								deleted++;
							}
						} else {
							Timber.d("Not possible delete entry. Type not supported: {id: %1$s, type: %2$s}", entryId, type);
						}
						break;
				}
				// The deletedBefore snapshot makes this fallback run only when the switch deleted
				// nothing for this entry, so a location found in chat storage is not also searched
				// for as SMS.
				if (deleted == deletedBefore && type.equalsIgnoreCase("location") && deleteMessagesOfTypes(chatId, entryId,
						ChatMessageType.SMS_IN, ChatMessageType.SMS_OUT, ChatMessageType.SMS_QUEUED_OUT)) {
					// Location entries may also be stored as SMS
					deleted++;
				}
			}
		}

		if (deleted > 0) {
			resultCode = 200; // Success
		}

		if (callback != null) {
			callback.onResult(true, resultCode, "");
		}
	}

	@Override
	public void getConversation(String peer, ConversationsLoadedCallback callback) {
		Timber.d("getConversation: {peer: %1$s}", peer);
		if (callback != null) {
			callback.onConversationsLoaded(loadConversations(peer, null), false);
		}
	}

	@Override
	public void getConversations(int offset, int count, ConversationsLoadedCallback callback) {
		Timber.d("getConversations: {offset: %1$s, count: %2$s}", offset, count);
		if (callback != null) {
			List<WebConversation> conversations = loadConversations(null, null);
			int total = conversations.size();
			List<WebConversation> result;
			boolean more;
			if (offset >= total) {
				more = false;
				result = new ArrayList<>();
			} else {
				int to = offset + count;
				if (to > total) {
					to = total;
				}
				more = to != total;
				result = conversations.subList(offset, to);
			}
			callback.onConversationsLoaded(result, more);
		}
	}

	@NonNull
	@Override
	public List<WebEntry> getCurrentCalls() {
		Timber.d("getCurrentCalls");
		EnrichedCallLog.LogEntry logEntry;
		if ((logEntry = EnrichedCallLog.Calls.getLastCall(services.getContext())) != null &&
				services.getAccountController().isInCallWith(logEntry.getNumber())) {
			WebEntry webEntry = buildCallEntry(logEntry).build();
			if(!"disconnected".equals(webEntry.getState())) {
				return Collections.singletonList(webEntry);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public void getHistory(String peer, int offset, int count, Map<String, List<String>> filtersMap,
						   EntriesLoadedCallback callback) {
		Timber.d("getHistory: {peer: %1$s, offset: %2$s, count: %3$s, filtersMap: %4$s}",
				peer, offset, count, filtersMap);
		if (callback != null) {
			ChatId chatId;
			if ((chatId = services.getChats().getChatIdByThreadId(peer)) == null || !chatId.isSingleChat() && !chatId.isGroupChat()) {
				if (services.getContacts().findContact(peer) == null) {
					Timber.d("getHistory: Invalid chat {peer: %1$s}", peer);
					callback.onEntriesLoaded(Collections.<WebEntry>emptyList(),
							false, 0);
					return;
				} else {
					Timber.d("getHistory: New single chat {peer: %1$s}", peer);
					chatId = ChatIdFactory.singleChatId(peer);
				}
			}
			// Normalize the single chat id by stripping the country code
			String peerWithoutCountryCode = peer;
			ChatId dbChatId = chatId;
			if (!chatId.isGroupChat()) {
				String countryCode = RcsSettings.getInstance().getCountryCode();
				// For single chats a leading country code is stripped into a second form of the
				// peer. The full peer is used for the lookup when that stripped form parses as
				// valid, and the stripped form is used otherwise.
				if (peer.startsWith(countryCode)) {
					peerWithoutCountryCode = peer.replace(countryCode, "");
				}
				dbChatId = PhoneNumber.parse(peerWithoutCountryCode).isValid() ? ChatIdFactory.singleChatId(peer) :
						ChatIdFactory.singleChatId(peerWithoutCountryCode);
			}
			List<ChatMessage> messages = services.getChatHistory().getMessages(dbChatId);
			if (messages != null) {
				boolean more = false;
				List<WebEntry> entries = toWebEntries(chatId, messages);
				int total = entries.size();
				if (count > 0 && total > 0) {
					if (offset >= total) {
						more = false;
						entries = new ArrayList<>();
					} else {
						// Example with 10 entries, offset 0 and count 4: to is 4, and reversing,
						// cutting 0 to 4 and reversing back yields the last four entries (6 to 9)
						// in original order. Offset 8 yields entries 0 and 1, whose first
						// timestamp equals the list's first, so more is false.
						int to = offset + count > total ? total : offset + count;
						Long oldestItem = entries.get(0).getTimestamp();
						Collections.reverse(entries);
						entries = entries.subList(offset, to);
						Collections.reverse(entries);
						more = !entries.get(0).getTimestamp().equals(oldestItem);
					}
				}

				// A group's participant entry is put in front only on the final page (more false),
				// using the stored initiation time, and it raises the total by one.
				if (!more && chatId.isGroupChat()) {
					// Add extra item to indicate all received invites
					ChatInitiation<List<String>, MessageStatus, Long> userData = services.getChats().getChatInitiationInfo(chatId);
					if (userData != null && CollectionUtils.isNotEmpty(userData.participants)) {
						entries.add(0, buildParticipantEntry(userData.participants, MessageStatus.CHAT_ADDED)
								.setUri(getWebUri(chatId))
								.setTimestamp(userData.timestamp).build());
						total++;
					}
				}
				Timber.d("getHistory: {load-size: %1$s, more: %2$s, total: %3$s}",
						entries.size(), more, total);
				callback.onEntriesLoaded(entries, more, total);
			} else {
				callback.onEntriesLoaded(Collections.<WebEntry>emptyList(), false, 0);
			}
		}
	}

	@Override
	public void messageDisplayed(WebEntry message) {
		Integer id = message.getId();
		String type = message.getType();
		String tech = message.getTech();
		Timber.d("messageDisplayed: {id: %1$s, type: %2$s, tech: %3$s}", id, type, tech);
		HistoryId historyId = HistoryId.createUnknown();
		switch (type) {
			case "file_transfer":
				historyId = HistoryId.of(ChatMessageType.CHAT_MESSAGE_FT_IN, id);
				break;
			case "sms":
				historyId = HistoryId.of(ChatMessageType.SMS_IN, id);
				break;
			case "group_location":
				historyId = HistoryId.of(ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_IN, id);
				break;
			case "group_chat":
				historyId = HistoryId.of(ChatMessageType.GROUPCHAT_MESSAGE_IN, id);
				break;
			case "group_file_transfer":
				historyId = HistoryId.of(ChatMessageType.GROUPCHAT_FT_IN, id);
				break;
			case "location":
				historyId = HistoryId.of(ChatMessageType.CHAT_MESSAGE_LOCATION_IN, id);
				break;
			case "chat":
				historyId = HistoryId.of(ChatMessageType.CHAT_MESSAGE_IN, id);
				break;
		}
		if (HistoryId.isValid(historyId)) {
			ChatId chatId = services.getMessaging().getChatId(historyId);
			ChatMessage chatMessage = services.getMessaging().getChatMessageById(historyId);
			if (chatId != null && (chatId.isGroupChat() || chatId.isSingleChat()) && chatMessage != null) {
				services.getChatController().markReadUntil(chatId, chatMessage.getLocalTimestamp());
				notifyMessagesUpdated(chatId, historyId);
			}
		} else {
			Timber.d("messageDisplayed failed. Invalid id. {id: %1$s, type: %2$s, tech: %3$s}",
					id, type, tech);
		}
	}

	@Override
	public void searchConversations(String search, ConversationsLoadedCallback callback) {
		Timber.d("searchConversations: {searchTerm: %1$s}", search);
		if (callback != null) {
			List<WebConversation> conversations = loadConversations(null, null);
			List<WebConversation> result = new ArrayList<>();
			if (!TextUtils.isEmpty(search) && TextUtils.getTrimmedLength(search) > 0) {
				for (WebConversation webConversation : conversations) {
					if (!TextUtils.isEmpty(webConversation.getTextPreview()) && webConversation
							.getTextPreview().contains(search) || !TextUtils.isEmpty(webConversation
							.getUri().getPeer()) && webConversation.getUri().getPeer().contains(search) ||
							!TextUtils.isEmpty(webConversation.getUri().getAlias()) &&
									webConversation.getUri().getAlias().contains(search) || !TextUtils.isEmpty
							(webConversation.getSubject()) && webConversation.getSubject().contains(search)) {
						result.add(webConversation);
					}
				}
			}
			callback.onConversationsLoaded(result, false);
		}
	}

	@Override
	public void subscribe(WebAccessHistoryEventsListener listener) {
		// Replaces any earlier listener; only one subscriber is served at a time.
		this.listener = listener;
	}

	@Override
	public void unsubscribe() {
		listener = null;
	}

	@Override
	public void updateConversations(long timestamp, ConversationsLoadedCallback callback) {
		Timber.d("updateConversations: {startTimestamp: %1$s}", timestamp);
		if (callback != null) {
			callback.onConversationsLoaded(loadConversations(null, timestamp), false);
		}
	}

	@Override
	public void updateHistory(String peer, long timestamp, EntriesLoadedCallback callback) {
		Timber.d("updateHistory: {peer: %1$s, startTimestamp: %2$s}", peer, timestamp);
		if (callback != null) {
			ChatId chatId;
			if ((chatId = services.getChats().getChatIdByThreadId(peer)) == null || !chatId.isSingleChat() && !chatId.isGroupChat()) {
				if (services.getContacts().findContact(peer) == null) {
					Timber.d("getHistory: Invalid chat {peer: %1$s}", peer);
					callback.onEntriesLoaded(Collections.<WebEntry>emptyList(),
							false, 0);
					return;
				} else {
					Timber.d("getHistory: New single chat {peer: %1$s}", peer);
					chatId = ChatIdFactory.singleChatId(peer);
				}
			}
			// Normalize the single chat id by stripping the country code
			String peerWithoutCountryCode = peer;
			ChatId dbChatId = chatId;
			if (!chatId.isGroupChat()) {
				String countryCode = RcsSettings.getInstance().getCountryCode();
				if (peer.startsWith(countryCode)) {
					peerWithoutCountryCode = peer.replace(countryCode, "");
				}
				dbChatId = PhoneNumber.parse(peerWithoutCountryCode).isValid() ? ChatIdFactory.singleChatId(peer) :
						ChatIdFactory.singleChatId(peerWithoutCountryCode);
			}
			List<ChatMessage> messages = services.getChatHistory().getMessagesSince(dbChatId, timestamp);
			if (messages != null) {
				callback.onEntriesLoaded(toWebEntries(chatId, messages), false, messages.size());
			} else {
				callback.onEntriesLoaded(Collections.<WebEntry>emptyList(), false, 0);
			}
		}
	}

	//endregion IWebAccessHistory methods
}
