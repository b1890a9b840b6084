package com.meldalio.rcslib.core.api.messaging;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifier bean for chat message API. This bean identifies a persisted record in data source by combination of {@link #recordId} and {@link #type}.
 * Temporary identifiers use negative recordIds. This identifier is used to reference data records in data source. It does NOT identify a
 * message object!
 */
public class HistoryId implements Parcelable {
    
    private ChatMessageType type;
    private long            recordId;
    
    public static final Parcelable.Creator<HistoryId> CREATOR = new HistoryIdCreator();
    
    /**
     * Read order matches writeToParcel: type code, then recordId.
     */
    HistoryId(Parcel in) {
        this.type = ChatMessageType.fromCode(in.readInt());
        this.recordId = in.readLong();
    }
    
    public HistoryId(ChatMessageType type, long id) {
        this.type = type;
        this.recordId = id;
    }
    
    /**
     * Generates a temporary {@link HistoryId} with a negative recordId. Recordid is a negative long derived from {@link System#nanoTime()}.
     *
     * @return HistoryId with a temporary recordID (negative long)
     */
    public static HistoryId createTemporary() {
        // Temporary ids are negative: a nanoTime of 123456789 gives -123456789. For
        // Long.MIN_VALUE, both abs and the negation overflow, so the result stays Long.MIN_VALUE
        // and is still negative.
        long randomID = Math.abs(System.nanoTime()) * -1;
        return new HistoryId(ChatMessageType.UNKNOWN, randomID);
    }
    
    /**
     * Creates a dataSource specific HistoryId object from {@link Cursor}.
     *
     * @param cursor
     *         Cursor with a record which contains HistoryId data
     *
     * @return HistoryId object
     */
    public static HistoryId fromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a column that is absent, so the cursor must include both
        // the _id and type columns.
        long recordId = cursor.getLong(cursor.getColumnIndex("_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        return new HistoryId(ChatMessageType.fromCode(type), recordId);
    }
    
    public static HistoryId of(ChatMessageType type, long id) {
        return new HistoryId(type, id);
    }
    
    /**
     * Valid means non-null and not -1. A temporary id such as -42 still counts as valid.
     */
    public static boolean isValid(HistoryId historyId) {
        return isUsable(historyId, false);
    }
    
    /**
     * Null-safe comparison: two nulls are the same, but a null and a non-null id are not.
     */
    public static boolean isSame(HistoryId id, HistoryId other) {
        return id == other || (id != null && id.equals(other));
    }
    
    /**
     * Checks if provided {@link HistoryId} if it is valid. A {@link HistoryId} is valid if it is not null and its recordId doesn't equal -1
     *
     * @param id
     *         HistoryId to check on validity
     * @param excludeTemporary
     *         reject HistoryId objects using a temporary recordId
     *
     * @return true if HistoryId is valid
     */
    public static boolean isUsable(HistoryId id, boolean excludeTemporary) {
        // -1 is always rejected. For example, with excludeTemporary true, -42 is rejected and 17
        // passes; with it false, both pass.
        return id != null && id.recordId != -1 && (!excludeTemporary || !isTemporary(id));
    }
    
    
    /**
     * Creates an uninitialized HistoryId.
     *
     * @return HistoryId object with recordId -1.
     */
    public static HistoryId createUnknown() {
        // Uses -1, the one recordId that isValid and isUsable always reject.
        return new HistoryId(ChatMessageType.UNKNOWN, -1);
    }
    
    /**
     * Check if historyID has a negative recordId.
     *
     * @return true if recordId is negative
     */
    public static boolean isTemporary(HistoryId id) {
        // -1 counts as temporary too, because it is negative.
        return id != null && id.recordId < 0;
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        HistoryId other = (HistoryId) obj;
        // Both type and recordId must match. The same recordId under a different type is a
        // different id.
        return ((type == null) ? other.type == null : type.equals(other.type)) && recordId == other.recordId;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        // Folds the 64-bit recordId into 32 bits the same way Long.hashCode does.
        result = prime * result + (int) (recordId ^ (recordId >>> 32));
        return result;
    }
    
    public final long getRecordId() {
        return this.recordId;
    }
    
    public final ChatMessageType getType() {
        return this.type;
    }
    
    @Override
    public String toString() {
        return "HistoryId [type=" + this.type + ", id=" + this.recordId + "]";
    }
    
    public static boolean isChatMessage(HistoryId uniqueId) {
        // Only plain and location chat types count, incoming or outgoing, single or group. The
        // argument must not be null, because its type is read directly.
        return (uniqueId.type == ChatMessageType.CHAT_MESSAGE_IN ||
            uniqueId.type == ChatMessageType.CHAT_MESSAGE_OUT ||
            uniqueId.type == ChatMessageType.GROUPCHAT_MESSAGE_IN ||
            uniqueId.type == ChatMessageType.GROUPCHAT_MESSAGE_OUT ||
            uniqueId.type == ChatMessageType.CHAT_MESSAGE_LOCATION_IN ||
            uniqueId.type == ChatMessageType.CHAT_MESSAGE_LOCATION_OUT ||
            uniqueId.type == ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_IN ||
            uniqueId.type == ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_OUT
        );
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here, because its code is written.
        dest.writeInt(this.type.getCode());
        dest.writeLong(this.recordId);
    }
}
