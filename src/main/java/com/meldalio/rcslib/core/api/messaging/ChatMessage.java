/*
 * Holds one chat message's data and carries it across Android Parcels. Instances come either from
 * ChatMessageBuilder, whose build() copies every builder field and derives a status when none was
 * set, or from the Parcel constructor. That constructor must read fields in exactly the order
 * writeToParcel writes them. Equality and hashing use only the HistoryId. The is-type methods
 * delegate to ChatMessageType and so need a non-null message type.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

/**
 * Chat message representation bean
 */
@SuppressWarnings("WeakerAccess")
public class ChatMessage implements Parcelable {
    
    private ChatId     chatId;
    private HistoryId  historyId;
    private String     contact;
    private String     sessionId;
    private long       localTimestamp;
    private long       serverTimestamp;
    private String     content;
    private String     displayName;
    /**
     * Null unless the builder set it. The is-type methods and writeToParcel dereference it, so a
     * message built without a type throws NullPointerException there.
     */
    private ChatMessageType messageType;
    /**
     * Never null after the builder constructor runs, because a missing status is derived from the
     * message type.
     */
    private MessageStatus status;
    private long            totalSize;
    private MimeType        mimeType;
    /**
     * Null means no thumbnail. toString reports only whether one is present, never its bytes.
     */
    private byte[]          thumbnail;
    private boolean         read;
    private WebLinkMetadata metadata;
    private String          caption;
    /** The JSON of the link previews stored with the message. */
    private String          metadataJson;
    
    
    public static final Parcelable.Creator<ChatMessage> CREATOR = new ChatMessageCreator();
    
    /**
     * Reads fields in the same order writeToParcel writes them. A field added to one method must
     * be added at the same position in the other, or every later field is read from the wrong
     * bytes. Enum values travel as int codes and go back through fromCode, and read is stored as 1
     * or 0.
     */
    public ChatMessage(Parcel in) {
        this.chatId = in.readParcelable(ChatId.class.getClassLoader());
        this.historyId = in.readParcelable(HistoryId.class.getClassLoader());
        this.contact = in.readString();
        this.sessionId = in.readString();
        this.localTimestamp = in.readLong();
        this.serverTimestamp = in.readLong();
        this.content = in.readString();
        this.displayName = in.readString();
        this.messageType = ChatMessageType.fromCode(in.readInt());
        this.status = MessageStatus.fromCode(in.readInt());
        this.totalSize = in.readLong();
        this.mimeType = MimeType.fromMimeType(in.readString());
        // createByteArray returns null when writeByteArray was given null, so a missing thumbnail
        // stays null.
        this.thumbnail = in.createByteArray();
        this.read = in.readInt() == 1;
        this.metadata = in.readParcelable(WebLinkMetadata.class.getClassLoader());
        this.caption = in.readString();
        this.metadataJson = in.readString();
    }
    
    /**
     * Copies each builder field by reference. The thumbnail array is therefore shared with the
     * builder and with any other message built from it.
     */
    private ChatMessage(ChatMessageBuilder builder) {
        this.chatId = builder.chatId;
        this.historyId = builder.historyId;
        this.contact = builder.contact;
        this.sessionId = builder.sessionId;
        this.localTimestamp = builder.localTimestamp;
        this.serverTimestamp = builder.serverTimestamp;
        this.content = builder.content;
        this.displayName = builder.displayName;
        this.messageType = builder.messageType;
        this.status = builder.status;
        this.totalSize = builder.totalSize;
        this.mimeType = builder.mimeType;
        this.thumbnail = builder.thumbnail;
        this.read = builder.read;
        this.metadata = builder.metadata;
        this.caption = builder.caption;
        this.metadataJson = builder.metadataJson;
        
        // Derives a status only when none was given. For example, type CHAT_MESSAGE_IN or
        // GROUPCHAT_MESSAGE_IN gives RECEIVED, while CHAT_MESSAGE_OUT or a null type gives
        // UNKNOWN. An explicit status is kept even if it does not fit the type.
        if (this.status == null) {
            // if there is no explicit status assumed, try to determine based on message type
            // if the message type is null or not an incoming message type set UNKNOWN
            if (this.messageType == null || (this.messageType != ChatMessageType.CHAT_MESSAGE_IN && this.messageType != ChatMessageType.GROUPCHAT_MESSAGE_IN)) {
                // assumed type cannot be determined
                this.status = MessageStatus.UNKNOWN;
            } else {
                // only incoming message types remain
                this.status = MessageStatus.RECEIVED;
            }
        }
    }
    
    public final WebLinkMetadata getMetadata() {
        return metadata;
    }
    
    public final String getCaption() {
        return caption;
    }

    public final String getMetadataJson() {
        return metadataJson;
    }
    
    public final ChatId getChatId() {
        return chatId;
    }
    
    /**
     * One of only two setters on the message. It changes the message after building without
     * affecting equals or hashCode.
     */
    @SuppressWarnings("unused")
    public final void setMetadata(WebLinkMetadata metadata) {
        this.metadata = metadata;
    }
    
    /**
     * The only way to mark a message read: the builder has a read field but no setter for it, so
     * every built message starts with read false.
     */
    @SuppressWarnings("unused")
    public final void setRead(boolean read) {
        this.read = read;
    }
    
    public final HistoryId getHistoryId() {
        return historyId;
    }
    
    public final String getContact() {
        return contact;
    }
    
    public final String getSessionId() {
        return sessionId;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public final long getLocalTimestamp() {
        return localTimestamp;
    }
    
    /**
     * Compares only historyId. Two messages for the same record are equal even when content,
     * status or chatId differ. Because this uses instanceof, an instance of a subclass can equal a
     * plain ChatMessage.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (!(obj instanceof ChatMessage)) { return false; }
        ChatMessage other = (ChatMessage) obj;
        // Two messages that both lack a historyId are equal to each other.
        if (historyId == null) {
            if(other.historyId != null) { return false; }
        } else if (!historyId.equals(other.historyId)) { return false; }
        return true;
    }
    
    public final long getServerTimestamp() {
        return serverTimestamp;
    }
    
    public final String getContent() {
        return content;
    }
    
    public final String getDisplayName() {
        return displayName;
    }
    
    /**
     * Hashes only historyId to stay consistent with equals. A null historyId gives 31 * 1 + 0 =
     * 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((historyId == null) ? 0 : historyId.hashCode());
        return result;
    }
    
    public final ChatMessageType getMessageType() {
        return messageType;
    }
    
    public final MessageStatus getStatus() {
        return status;
    }
    
    public final long getTotalSize() {
        return totalSize;
    }
    
    public final MimeType getMimeType() {
        return this.mimeType;
    }
    
    public final byte[] getThumbnail() {
        return this.thumbnail;
    }
    
    public final boolean isRead() { return this.read; }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isIncoming()}
     */
    public final boolean isIncoming() {
        // Throws NullPointerException when the message was built without setMessageType. The same
        // holds for every is-type method below.
        return this.messageType.isIncoming();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isOutgoing()}
     */
    public final boolean isOutgoing() {
        return this.messageType.isOutgoing();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isSystemMessage()}
     */
    public final boolean isSystemMessage() {
        return this.messageType.isSystemMessage();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isFileTransfer()}
     */
    public final boolean isFileTransfer() {
        return this.messageType.isFileTransfer();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isMessage()}
     */
    public final boolean isMessage() {
        return this.messageType.isMessage();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isGroupMessage()}
     */
    public final boolean isGroupMessage() {
        return this.messageType.isGroupMessage();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isGroupFileTransfer()}
     */
    public final boolean isGroupFileTransfer() {
        return this.messageType.isGroupFileTransfer();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isRichCallSharing()}
     */
    public final boolean isRichCallSharing() {
        return this.messageType.isRichCallSharing();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isSticker()}
     */
    public final boolean isSticker() {
        return this.messageType.isSticker();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isLocation()}
     */
    public final boolean isLocation() {
        return this.messageType.isLocation();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isVcard()}
     */
    public final boolean isVcard() {
        return this.messageType.isVcard();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isSms()}
     */
    public final boolean isSms() {
        return this.messageType.isSms();
    }
    
    /**
     * @return true if {@link #messageType} is of type {@link ChatMessageType#isMms()}
     */
    public final boolean isMms() {
        return this.messageType.isMms();
    }
    
    @Override
    public String toString() {
        // Omits chatId, displayName, read, caption and metadataJson. The thumbnail appears only as
        // a presence flag.
        return "ChatMessage{ historyId=" + historyId + ", "
            + "contact=" + contact + ", "
            + "sessionId=" + sessionId + ", "
            + "localTimestamp=" + localTimestamp + ", "
            + "serverTimestamp=" + serverTimestamp + ", "
            + "content=" + content + ", "
            + "type=" + messageType + ", "
            + "status=" + status + ", "
            + "totalSize=" + totalSize + ", "
            + "mimeType=" + mimeType + ", "
            + "hasThumbnail=" + (thumbnail != null) + ", "
            + "metadata=" + metadata;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads. chatId, historyId and metadata
        // may be null: writeParcelable records a null marker, and readParcelable returns null for
        // it.
        dest.writeParcelable(this.chatId, flags);
        dest.writeParcelable(this.historyId, flags);
        dest.writeString(this.contact);
        dest.writeString(this.sessionId);
        dest.writeLong(this.localTimestamp);
        dest.writeLong(this.serverTimestamp);
        dest.writeString(this.content);
        dest.writeString(this.displayName);
        // messageType is dereferenced here, so it must be non-null before parcelling. A null
        // mimeType is written as a null string and reads back as a MIME type without a value. The
        // builder constructor always sets status but never fills in the other two.
        dest.writeInt(this.messageType.getCode());
        dest.writeInt(this.status.getCode());
        dest.writeLong(this.totalSize);
        dest.writeString(this.mimeType == null ? null : this.mimeType.toString());
        // A null thumbnail is written as a null array and comes back as null through
        // createByteArray.
        dest.writeByteArray(this.thumbnail);
        // Booleans go out as 1 or 0 to match the in.readInt() == 1 check on the read side.
        dest.writeInt(this.read ? 1 : 0);
        dest.writeParcelable(this.metadata, flags);
        dest.writeString(this.caption);
        dest.writeString(this.metadataJson);
    }
    
    /**
     * Collects message fields through chained setters that each return this. Any field left unset
     * stays null, 0 or false. The builder can be reused: each build() makes a new message from the
     * current values, and later setter calls do not reach messages already built.
     */
    public static final class ChatMessageBuilder {
        private ChatId          chatId;
        private HistoryId       historyId;
        private String          contact;
        private String          sessionId;
        private long            localTimestamp;
        private long            serverTimestamp;
        private String          content;
        private String          displayName;
        private ChatMessageType messageType;
        private MessageStatus   status;
        private long            totalSize;
        private MimeType    mimeType;
        private byte[]      thumbnail;
        private boolean     read;
        private WebLinkMetadata metadata;
        private String caption;
        private String metadataJson;
        
        public ChatMessageBuilder setLocalTimestamp(long localTimestamp) {
            this.localTimestamp = localTimestamp;
            return this;
        }
        
        public ChatMessageBuilder setChatId(ChatId chatId) {
            this.chatId = chatId;
            return this;
        }
        
        public ChatMessageBuilder setHistoryId(HistoryId historyId) {
            this.historyId = historyId;
            return this;
        }
        
        /**
         * Leaving the status unset, or passing null, makes the ChatMessage constructor derive one
         * from the message type.
         */
        public ChatMessageBuilder setStatus(MessageStatus status) {
            this.status = status;
            return this;
        }
        
        /**
         * Set this before build() if the message will be parcelled or queried with the is-type
         * methods, since both dereference the type.
         */
        public ChatMessageBuilder setMessageType(ChatMessageType messageType) {
            this.messageType = messageType;
            return this;
        }
        
        public ChatMessageBuilder setMimeType(MimeType mimeType) {
            this.mimeType = mimeType;
            return this;
        }
        
        public ChatMessageBuilder setMetadata(WebLinkMetadata metadata) {
            this.metadata = metadata;
            return this;
        }
        
        public ChatMessageBuilder setContact(String contact) {
            this.contact = contact;
            return this;
        }
        
        /**
         * The array is stored as given and ends up shared with the built message, so changes to it
         * later show through that message.
         */
        public ChatMessageBuilder setThumbnail(byte[] thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }
        
        public ChatMessageBuilder setMetadataJson(String metadataJson) {
            this.metadataJson = metadataJson;
            return this;
        }

        /**
         * Runs the status derivation in the ChatMessage constructor. The builder's own status
         * field is left unchanged by it.
         */
        public ChatMessage build() {
            return new ChatMessage(this);
        }
        
        public ChatMessageBuilder setServerTimestamp(long serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
            return this;
        }
        
        public ChatMessageBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
        
        public ChatMessageBuilder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }
        
        public ChatMessageBuilder setContent(String content) {
            this.content = content;
            return this;
        }
        
        public ChatMessageBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }
        
        public ChatMessageBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }
    }
}
