package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.vcard.VCardUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Base model for one row in a chat list. Type, state and direction are plain ints tested against
 * fixed values by the is…() methods below. Parcel reading and writing must keep the same field
 * order.
 */
abstract public class ChatItem implements Parcelable {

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
	private boolean		expanded;
	private boolean		forwarded;
	private boolean		dismissed = false;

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
     * Reads the fields in the order writeToParcel() writes them. read, selected, expanded,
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

        if (isAttachment()) {
            if(isImage()) {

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
            } else if(isSystemNote()) {

                decodedText = MediaUtils.formatDuration(MediaUtils.getDuration(content));
            }
        }
    }

    public boolean isEditable() {

        return false;
    }

    public boolean isForwardable() {

        return false;
    }

    public boolean isResendable() {

        return false;
    }

    public boolean isCancellable() {

        return false;
    }

    public boolean isDeletable() {

        return false;
    }

    public boolean isPinnable() {

        return false;
    }

    public boolean isQuotable() {

        return false;
    }

    public boolean isSticker() {

        return false;
    }

    public boolean isStarred() {

        return false;
    }

    public boolean isLocation() {

        return false;
    }

    public boolean isRecording() {

        return false;
    }

    public boolean isPartItem() {

        return false;
    }

    public boolean isContactCard() {

        return false;
    }

    public boolean isGroupInvite() {

        return false;
    }

    public final boolean isText() {

        return type == 1;
    }

    /**
     * isQueued() and isAttachment() split the state range at 4/5, so every item is exactly one of
     * the two.
     */
    public final boolean isQueued() {

        return state <= 4;
    }

    public final boolean isEmoticon() {

        return type == 10;
    }

    public final boolean isGroupEvent() {

        return type == 11;
    }

    public final boolean isSystemNote() {

        return type == 13;
    }

    public final boolean isAttachment() {

        return state >= 5;
    }

    public final boolean isDraft() {

        return state == 1;
    }

    public final boolean isNotice() {

        return (state == 10) || (state == 11) || (state == 12);
    }

    public final boolean isBroadcast() {

        return historyId != null && historyId.getType() == ChatMessageType.BROADCAST_PART;
    }

    public final boolean isMms() {

        return type == 9;
    }

    /**
     * SMS items: an SMS text (type 2) or any entry of the SMS store.
     */
    public final boolean isSms() {
        return type == 2 || (historyId != null && historyId.getType() != null && historyId.getType().isSms());
    }

    /**
     * Items that show a transferred file: shared media and stickers.
     */
    public final boolean isFileTransfer() {
        return this instanceof SharingItem || this instanceof StickerItem;
    }

    public final boolean isMultiPart() {

        return type == 10 || type == 11;
    }

    public final boolean isSent() {

        return state == 1 || state == 2;
    }

    public final boolean isFailed() {

        return state == 15;
    }

    public final boolean isDelivered() {

        return state == 16;
    }

    public final boolean isMedia() {

        return isLocation() || isMms() || isPartItem();
    }

    public final boolean hasText() {

        return isText() || isLocation() || isRecording();
    }

    public boolean hasMediaContent() {

        return isFile2() || isAudio() || isSharing() || isVCard() || isImage() || isVideo() || isSystemNote();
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

            timestampText = DateTimeUtils.formatTimestamp(serverTimestamp, RcsApplication.getInstance());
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

        return direction == 2;
    }

    public final boolean isOutgoing() {

        return direction == 1;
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

        return (previousState != 0) && (state != 8) &&(state != previousState);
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

            if (isOutgoing() && !isAttachment()) {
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

    public final boolean isExpanded() {

        return expanded;
    }

    public final void setExpanded(boolean expanded) {

        this.expanded = expanded;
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

        // Two multi-part items match on local timestamp, type and contact alone; their history IDs
        // are not compared.
        if (isMultiPart() && other.isMultiPart()) {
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

        result = prime + ((historyId == null) ? 0 : historyId.hashCode());
        // Folds the 64-bit timestamp into an int by xoring its high and low halves, as
        // Long.hashCode() does.
        result = prime * result + (int) (localTimestamp ^ (localTimestamp >>> 32));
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

    public final boolean isAudio() {

        return type == 6 || isResendable();
    }

    public final boolean isVideo() {

        return type == 7;
    }

    public final boolean isFile2() {

        return type == 5 || isForwardable();
    }

    public final boolean isVCard() {

        return type == 12 || isCancellable();
    }

    public final boolean isImage() {

        return type == 8 || isGroupInvite();
    }

    public final boolean isSharing() {

        return type == 14 || isContactCard();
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
