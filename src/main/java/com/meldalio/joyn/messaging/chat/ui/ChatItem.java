package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.vcard.VCardUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base model for one row in a chat list. Type, state and direction are plain ints tested against
 * fixed values by the is…() methods below. Parcel reading and writing must keep the same field
 * order.
 */
abstract public class ChatItem implements Parcelable {

	// Content types
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_SMS_IN = 2;
	public static final int TYPE_SMS_OUT = 3;
	public static final int TYPE_LOCATION = 4;
	public static final int TYPE_FILE = 5;
	public static final int TYPE_IMAGE = 6;
	public static final int TYPE_STICKER = 7;
	public static final int TYPE_VCARD = 8;
	public static final int TYPE_MMS = 9;
	public static final int TYPE_GROUP_LEFT = 10;
	public static final int TYPE_GROUP_JOINED = 11;
	public static final int TYPE_VIDEO = 12;
	public static final int TYPE_AUDIO = 13;
	public static final int TYPE_PANORAMA = 14;

	public static final int DIRECTION_INCOMING = 1;
	public static final int DIRECTION_OUTGOING = 2;

	// States shown by the list (see convertState for the statuses they come from)
	public static final int STATE_PENDING = 1;
	public static final int STATE_QUEUED = 2;
	public static final int STATE_SENDING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_SENT = 5;
	public static final int STATE_DELIVERED = 6;
	public static final int STATE_ALL_DELIVERED = 7;
	public static final int STATE_DISPLAYED = 8;
	public static final int STATE_ALL_DISPLAYED = 9;
	public static final int STATE_FAILED = 10;
	public static final int STATE_REJECTED = 11;
	public static final int STATE_FAILED_PROCESSING = 12;
	public static final int STATE_SENT_AS_SMS = 15;
	public static final int STATE_SENT_AS_MMS = 16;

	private HistoryId 	historyId;
	private String    	contact;
	private long        serverTimestamp;
	private long        localTimestamp;

	protected String    content;

    private String      decodedText;

    int             type;
	private int         direction;
	private int		   	state;
	private int			previousState;
	private boolean		selected;

	private boolean		read = false;
	private boolean		mediaActive;
	private boolean		forwarded;
	private boolean		dismissed = false;
	private boolean		newItem;

	private String 		timestampText;

	Spanned 			spannedText;

	File 				file;

    /**
     * A local or server timestamp of zero or less is replaced with the current time. The server
     * timestamp goes through its setter so the cached timestamp text starts empty.
     */
    protected ChatItem(HistoryId  historyId,
                       String     contact,
                       long       localTimestamp,
                       long       serverTimestamp,
                       String     content,
                       int        state,
                       int        direction,
                       boolean    read,
                       int        type) {

        this.historyId = historyId;
        this.contact = contact;

        this.localTimestamp = localTimestamp <= 0 ? Calendar.getInstance().getTimeInMillis() : localTimestamp;
        setServerTimestamp(serverTimestamp <= 0 ? Calendar.getInstance().getTimeInMillis() : serverTimestamp);

        this.content = content;
        this.state = state;
        this.direction = direction;
        this.read = read;

        previousState = 0;

        this.type = type;

        // Runs last because it reads type, state and content. During construction it can reach
        // overridden methods such as getFile() and hasMediaContent(). Those run before subclass
        // fields are initialised, so overrides must not depend on them.
        updateDisplayText();
    }

    /**
     * Reads the fields in the order writeToParcel() writes them. read, selected, mediaActive,
     * forwarded, dismissed, previousState and spannedText are not parcelled and come back at their
     * defaults.
     */
    protected ChatItem(final Parcel in) {

        historyId = in.readParcelable(HistoryId.class.getClassLoader());
        content = in.readString();
        type = in.readInt();
        contact = in.readString();
        direction = in.readInt();
        state = in.readInt();
        serverTimestamp = in.readLong();
        localTimestamp = in.readLong();
        timestampText = in.readString();
        decodedText = in.readString();
    }

    /**
     * For an image attachment the file is parsed as vCard. Only exactly one extracted contact
     * fills both texts; zero or several clear both. For a system note the decoded text is the
     * formatted duration read from content.
     */
    private void updateDisplayText() {

        if (isDownloaded()) {
            if(isVCard()) {

                List<Pair<String, String>> contactsList = null;
                File file = getFile();
                if(file != null) {
                    contactsList = VCardUtils.extractContacts(file.getPath());
                }
                if(contactsList !=null && contactsList.size() == 1) {
                    spannedText = ChatTextFormatter.formatText(contactsList.get(0).first);
                    decodedText = contactsList.get(0).second;
                } else {

                    spannedText = null;
                    decodedText = null;
                }
            } else if(isAudio()) {

                decodedText = MediaUtils.formatDuration(MediaUtils.getDuration(content));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // What the item shows. getContentType() gives one of the TYPE_ values; a TextItem can report a
    // file type there when an SMS carried a file (SMS fallback).
    // ---------------------------------------------------------------------------------------------

    public int getContentType() {

        return type;
    }

    /**
     * A chat (IM) text message.
     */
    public final boolean isText() {

        return type == TYPE_TEXT;
    }

    /**
     * A location: a geolocation message, or a text that is shown by its label (see TextItem).
     */
    public final boolean isLocation() {

        return getContentType() == TYPE_LOCATION;
    }

    public final boolean isDocument() {

        return getContentType() == TYPE_FILE;
    }

    public final boolean isImage() {

        return getContentType() == TYPE_IMAGE;
    }

    public final boolean isSticker() {

        return getContentType() == TYPE_STICKER;
    }

    public final boolean isVCard() {

        return getContentType() == TYPE_VCARD;
    }

    public final boolean isVideo() {

        return getContentType() == TYPE_VIDEO;
    }

    public final boolean isAudio() {

        return getContentType() == TYPE_AUDIO;
    }

    public final boolean isPanorama() {

        return getContentType() == TYPE_PANORAMA;
    }

    public final boolean isMms() {

        return type == TYPE_MMS;
    }

    /**
     * One part of an MMS shown as its own row (MmsPartItem).
     */
    public boolean isMmsPart() {

        return false;
    }

    /**
     * SMS items: an SMS text or any entry of the SMS store.
     */
    public final boolean isSms() {
        return type == TYPE_SMS_IN || type == TYPE_SMS_OUT
                || (historyId != null && historyId.getType() != null && historyId.getType().isSms());
    }

    /**
     * An SMS this device sent.
     */
    public final boolean isOutgoingSms() {

        return type == TYPE_SMS_OUT;
    }

    /**
     * Rows that come from the device's SMS and MMS store.
     */
    public final boolean isXms() {

        return isSms() || isMms() || isMmsPart();
    }

    /**
     * A group chat event: somebody joined or left.
     */
    public final boolean isEvent() {

        return type == TYPE_GROUP_LEFT || type == TYPE_GROUP_JOINED;
    }

    /**
     * The event of somebody joining the group; otherwise, for events, somebody left.
     */
    public final boolean isJoined() {

        return type == TYPE_GROUP_JOINED;
    }

    public final boolean isGroup() {

        return historyId != null && historyId.getType() != null && historyId.getType().isGroupMessage();
    }

    public final boolean isBroadcast() {

        return historyId != null && historyId.getType() == ChatMessageType.BROADCAST_PART;
    }

    /**
     * A text whose content is a "geo:" URI, as sent by other SMS apps.
     */
    public final boolean isGeoUri() {

        return content != null && content.trim().regionMatches(true, 0, "geo:", 0, 4);
    }

    /**
     * Items that show a transferred file: shared media and stickers.
     */
    public final boolean isFileTransfer() {
        return this instanceof SharingItem || this instanceof StickerItem;
    }

    /**
     * Items whose content is a file: documents, pictures, panoramas, videos, vCards, stickers and
     * audio.
     */
    public boolean hasMediaContent() {

        return isDocument() || isImage() || isPanorama() || isVideo() || isVCard() || isSticker() || isAudio();
    }

    /**
     * Chat and SMS texts.
     */
    public final boolean hasText() {

        return isText() || isSms();
    }

    /**
     * An SMS that carried a file (see TextItem).
     */
    public boolean isFallbackFile() {

        return false;
    }

    /**
     * A text shown as a link preview.
     */
    public boolean hasUrl() {

        return false;
    }

    /**
     * A text holding a web video, shown with its player.
     */
    public boolean isWebVideo() {

        return false;
    }

    /**
     * Content that animates on its own: stickers.
     */
    public final boolean isAnimatedContent() {

        return isSticker();
    }

    // ---------------------------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------------------------

    /**
     * Pending, queued, sending or paused (states 1 to 4). isQueued() and isDownloaded() split the
     * state range at 4/5, so every item is exactly one of the two.
     */
    public final boolean isQueued() {

        return state <= STATE_PAUSED;
    }

    /**
     * The transfer is over (state 5 or higher): an incoming file has its local copy, unless it
     * failed.
     */
    public final boolean isDownloaded() {

        return state >= STATE_SENT;
    }

    /**
     * An incoming file waiting to be accepted.
     */
    public final boolean isPendingAcceptance() {

        return state == STATE_PENDING;
    }

    /**
     * Not sent yet: pending or queued.
     */
    public final boolean isSent() {

        return state == STATE_PENDING || state == STATE_QUEUED;
    }

    public final boolean isFailed() {

        return state == STATE_FAILED || state == STATE_REJECTED || state == STATE_FAILED_PROCESSING;
    }

    /**
     * Sent as SMS because the chat could not deliver it.
     */
    public final boolean isSmsFallback() {

        return state == STATE_SENT_AS_SMS;
    }

    /**
     * Sent as MMS because the chat could not deliver it.
     */
    public final boolean isMmsFallback() {

        return state == STATE_SENT_AS_MMS;
    }

    /**
     * The item names a file that is no longer on the device.
     */
    public final boolean isDeleted() {

        File itemFile = getFile();
        return itemFile != null && !itemFile.exists();
    }

    /**
     * Still to play its appearance animation: items added while the chat is open.
     */
    public final boolean isNew() {

        return newItem;
    }

    public final void setNew(boolean newItem) {

        this.newItem = newItem;
    }


    public final int getDirection() {

        return direction;
    }

    public final HistoryId getHistoryId() {

        return historyId;
    }

    public final String getContact() {

        return contact;
    }

    public final long getLocalTimestamp() {

        return localTimestamp;
    }
    public final long getServerTimestamp() {

        return serverTimestamp;
    }

    public final String getContent() {

        return content;
    }

    public String getCaption() {

        return null;
    }

    public final void setType(int type) {

        this.type = type;
    }

    public final int getType() {

        return type;
    }

    public final int getState() {

        return state;
    }

    public void setState(int state) {

        previousState = this.state;
        this.state = state;

        updateDisplayText();
    }

    public final Spanned getStyledText() {

        return spannedText;
    }

    /**
     * Builds new highlighted text only for text, location or recording items with a non-blank
     * search. Otherwise it returns the stored styled text, which may be null.
     */
    public final Spanned highlightText(String search) {

        if (hasText() && !StringUtils2.isBlank(search)) {

            return ChatTextFormatter.formatText(content, search);
        }
        return spannedText;
    }

    /**
     * Formatted lazily from the server timestamp and cached until setServerTimestamp() clears it.
     */
    public final String getTimestampText() {

        if (StringUtils2.isBlank(timestampText)) {

            // The time of day, in the 12 or 24 hour form the device uses
            timestampText = DateFormat.getTimeFormat(RcsApplication.getInstance()).format(new Date(serverTimestamp));
        }
        return timestampText;
    }

    public final void setServerTimestamp(long serverTimestamp) {

        this.serverTimestamp = serverTimestamp;
        timestampText = null;
    }

    public final void setLocalTimestamp(long localTimestamp) {

        this.localTimestamp = localTimestamp;
    }

    public final void setForwarded(boolean value) {

        forwarded = value;
    }

    public final boolean isForwarded() {

        return forwarded;
    }

    public final boolean isIncoming() {

        return direction == DIRECTION_INCOMING;
    }

    public final boolean isOutgoing() {

        return direction == DIRECTION_OUTGOING;
    }

    public final boolean isRead() {

        return read;
    }

    public final void setRead(boolean read) {

        this.read = read;
    }

    public final boolean isSelected() {

        return selected;
    }

    public final void setSelected(boolean selected) {

        this.selected = selected;
    }

    public final void setHistoryId(HistoryId historyId) {

        this.historyId = historyId;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public void setData(byte[] data) {

        // do nothing
    }

    public final void savePreviousState() {

        previousState = state;
    }

    /**
     * previousState is 0 after construction and unparcelling, so this stays false until a state
     * change or savePreviousState(). State 8 never counts as a change.
     */
    public final boolean hasStateChanged() {

        return (previousState != 0) && (state != STATE_DISPLAYED) &&(state != previousState);
    }

    public final void dismiss() {

        dismissed = true;
    }

    public final boolean isDismissed() {

        return dismissed;
    }

    /**
     * Returns null without media content, with null content, or for an outgoing item whose state
     * is below 5. The File is built once from the trimmed content and then reused.
     */
    @Nullable
    public File getFile() {

        if (hasMediaContent()) {
            if (content == null) {
                return null;
            }

            // An incoming file has no local copy before its transfer is over
            if (isIncoming() && !isDownloaded()) {
                return null;
            }

            if (file == null) {
                file = new File(content.trim());
            }
            return file;
        }
        return null;
    }

    /**
     *
     * @return -1 if progress is not available
     */
    public int getProgress() {

        return -1;
    }

    public void setProgress(int progress) {

        // do nothing
    }

    public byte[] getData() {

        return null;
    }

    /**
     * A web video or a clip of this item is playing in the list.
     */
    public final boolean isMediaActive() {

        return mediaActive;
    }

    public final void setMediaActive(boolean mediaActive) {

        this.mediaActive = mediaActive;
    }

    public final String getDecodedText() {

        return decodedText;
    }

    // Maps a raw message status to the state shown for the item.
    final int convertState(final int state) {

        // Any status not listed maps to 0. Status 4 depends on direction: outgoing (1) gives 14,
        // anything else gives 13.
        switch(state) {
            case -1:
            case 5: {

                return 10;
            }
            case 0:
            case 10:
            case 17: {

                return 1;
            }
            case 1:
            case 2: {

                return 3;
            }
            case 4: {

                if (direction == 1) {

                    return 14;
                }
                return 13;
            }
            case 11: {

                return 5;
            }
            case 12: {

                return 6;
            }
            case 13: {

                return 8;
            }
            case 15: {

                return 15;
            }
            case 18: {

                return 7;
            }
            case 19: {

                return 11;
            }
            case 20: {

                return 4;
            }
            case 21: {

                return 12;
            }
            case 22: {

                return 9;
            }
            case 23: {

                return 16;
            }
        }
        return 0;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof ChatItem)) {
            return false;
        }

        ChatItem other = (ChatItem) o;

        // Two events match on local timestamp, type and contact alone; their history IDs
        // are not compared.
        if (isEvent() && other.isEvent()) {
            return (localTimestamp == other.localTimestamp) && (type == other.type) && TextUtils.equals(contact, other.contact);
        }

        if (!HistoryId.isSame(historyId, other.historyId)) {
            return false;
        }

        // Items with the same temporary history ID must also agree on local timestamp, type and
        // direction.
        if (HistoryId.isTemporary(historyId)) {
            return (localTimestamp == other.localTimestamp) && (type == other.type) && (direction == other.direction);
        }
        return true;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result;

        if (isEvent()) {
            result = prime + (int) (localTimestamp ^ (localTimestamp >>> 32));
            result = prime * result + type;
            result = prime * result + ((contact == null) ? 0 : contact.hashCode());
            return result;
        }

        result = prime + ((historyId == null) ? 0 : historyId.hashCode());
        if (HistoryId.isTemporary(historyId)) {
            // Folds the 64-bit timestamp into an int by xoring its high and low halves, as
            // Long.hashCode() does.
            result = prime * result + (int) (localTimestamp ^ (localTimestamp >>> 32));
        }
        return result;
    }

    @Override
    public String toString() {

        return "ChatItem [history ID: " + historyId +
                "; contact: " + contact +
                "; content: " + content + "; type: " + type + "; state: " + state + "; hasStateChanged: " + hasStateChanged() + "; direction: " + direction +
                "; local timestamp: " + localTimestamp + "; server timestamp: " + serverTimestamp + "; is selected: " + selected +
                "; text content: " + spannedText + "; timestamp text: " + timestampText + " ]";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly; subclasses append their own fields
     * after these.
     */
    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        dest.writeParcelable(historyId, 0);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeString(contact);
        dest.writeInt(direction);
        dest.writeInt(state);
        dest.writeLong(serverTimestamp);
        dest.writeLong(localTimestamp);
        dest.writeString(timestampText);
        dest.writeString(decodedText);
    }
}
