package com.meldalio.rcslib.core.api.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The ChatId bean represents a telephone/group chat identifier. SourceId is an optional field which
 * can be used to identify the source of the creation of the ChatId bean; its default is 0.
 */
public class ChatId implements Parcelable {
    
    public final ConversationType type;
    public final String peer;
    public final int idSource;
    
    public static final Parcelable.Creator<ChatId> CREATOR = new ChatIdCreator();
    
    /**
     * Read order must match writeToParcel: type code, then peer, then idSource.
     */
    protected ChatId(Parcel in) {
        this.type = ConversationType.fromCode(in.readInt());
        this.peer = in.readString();
        this.idSource = in.readInt();
    }
    
    /** Creates a new ChatId bean with the default idSource 0 */
    ChatId(ConversationType type, String id) {
        this(type, id, 0);
    }
    
    /** Creates a new chat id from ConversationType and conversationId */
    ChatId(ConversationType type, String peer, int idSource) {
        this.type = type;
        this.peer = peer;
        this.idSource = idSource;
    }
    
    /**
     * A valid ChatId has to have the following attributes: NonEmpty, Not blank, Type != UNKNOWN
     */
    public final boolean isValid() {
        // A blank peer such as "   " has trimmed length 0, so it is invalid just like a null or
        // empty one.
        return !(TextUtils.isEmpty(peer) || TextUtils.getTrimmedLength(peer) <= 0 || type == ConversationType.UNKNOWN);
    }
    
    /**
     * @return true if ChatId is valid and has type {@link ConversationType#GROUP_CHAT}
     */
    public final boolean isGroupChat() {
        return isValid() && type == ConversationType.GROUP_CHAT;
    }
    
    /**
     * @return true if ChatId is valid and has type {@link ConversationType#SINGLE_CHAT}
     */
    public final boolean isSingleChat() {
        return isValid() && type == ConversationType.SINGLE_CHAT;
    }
    
    /**
     * @return true if ChatId is valid and it's spambox
     */
    public final boolean isSpamBox() {
        return isValid() && type == ConversationType.SPAM_BOX;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public final boolean isBroadcast() {
        return isValid() && type == ConversationType.BROADCAST;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        
        // Because of the getClass comparison, an instance of a subclass never equals a plain
        // ChatId.
        if (o == null || getClass() != o.getClass()) return false;
        
        ChatId chatId = (ChatId) o;
        // idSource is ignored by equals and hashCode, so two ids that differ only in their source
        // compare equal.
        if (type != chatId.type) return false;
        
        return TextUtils.equals(peer, chatId.peer);
        
    }
    
    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, type and peer.
        int result = type.hashCode();
        result = 31 * result + (peer != null ? peer.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        return "[" + "type: " + type + ", peer: " + peer + ", idSource: " + idSource + "]";
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1. ConversationType.fromCode decides what -1 turns into when
        // read back.
        dest.writeInt(this.type == null ? -1 : this.type.getCode());
        dest.writeString(this.peer);
        dest.writeInt(this.idSource);
    }
}
