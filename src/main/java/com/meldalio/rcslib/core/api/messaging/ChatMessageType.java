/*
 * Enumerates kinds of chat-log entries, each tied to a numeric code and a text label, and groups
 * them through boolean predicates. fromCode and fromLabel turn stored values back into constants
 * by scanning values() in declaration order, and fall back to UNKNOWN when nothing matches.
 * toString returns the label rather than the constant name, and fromLabel depends on that. The
 * predicates are identity checks over fixed sets of constants, and some build on others:
 * isFileTransfer combines the chat and group checks, and isNotStorable is derived from isSms and
 * isMessage.
 */
package com.meldalio.rcslib.core.api.messaging;

public enum ChatMessageType {
    /**
     * UNKNOWN is the fallback for both lookups, and its own code -1 and label "unknown" are also
     * matched inside the loop, so fromCode(-1) and fromLabel("unknown") return it there.
     */
    UNKNOWN(-1, "unknown"),
    /**
     * Codes are not in declaration order and leave gaps, but no two constants share one, so a
     * lookup by code has at most one match.
     */
    CHAT_SYSTEM_MESSAGE(2, "system"),
    CHAT_MESSAGE_IN(0, "msg_in"),
    CHAT_MESSAGE_FT_IN(6, "file_in"),
    CHAT_MESSAGE_OUT(1, "msg_out"),
    CHAT_MESSAGE_FT_OUT(7, "file_out"),
    GROUPCHAT_SYSTEM_MESSAGE(5, "group_system"),
    GROUPCHAT_MESSAGE_IN(3, "group_msg_in"),
    GROUPCHAT_MESSAGE_OUT(4, "group_msg_out"),
    GROUPCHAT_FT_IN(100, "group_ft_in"),
    GROUPCHAT_FT_OUT(101, "group_ft_out"),
    RICH_CALL_SHARING_IN(8, "rich_call_sharing_in"),
    RICH_CALL_SHARING_OUT(9, "rich_call_sharing_out"),
    CALL_COMPOSER_IN(107, "rich_call_composer_in"),
    CALL_COMPOSER_OUT(108, "rich_call_composer_out"),	
	RICH_CALL_UNANSWERED_IN(109, "rich_call_unanswered_in"),
	RICH_CALL_UNANSWERED_OUT(110, "rich_call_unanswered_out"),
    CHAT_MESSAGE_STICKER_IN(22, "sticker_in"),
    CHAT_MESSAGE_STICKER_OUT(23, "sticker_out"),
    CHAT_MESSAGE_LOCATION_IN(12, "geoloc_in"),
    CHAT_MESSAGE_LOCATION_OUT(13, "geoloc_out"),
    CHAT_MESSAGE_VCARD_IN(24, "vcard_in"),
    CHAT_MESSAGE_VCARD_OUT(25, "vcard_out"),
    GROUPCHAT_MESSAGE_LOCATION_IN(14, "group_geoloc_in"),
    GROUPCHAT_MESSAGE_LOCATION_OUT(15, "group_geoloc_out"),
    GROUPCHAT_MESSAGE_VCARD_IN(26, "group_vcard_in"),
    GROUPCHAT_MESSAGE_VCARD_OUT(27, "group_vcard_out"),
    GROUPCHAT_MESSAGE_STICKER_IN(116, "group_sticker_in"),
    GROUPCHAT_MESSAGE_STICKER_OUT(117, "group_sticker_out"),
    SMS_IN(10, "sms_in"),
    SMS_OUT(11, "sms_out"),
    SMS_QUEUED_OUT(104, "sms_queued_out"),
    MMS_IN(102, "mms_in"),
    MMS_OUT(103, "mms_out"),
    MMS_PART_IN(105, "mms_part_in"),
    MMS_PART_OUT(106, "mms_part_out"),
    BROADCAST(113, "broadcast"),
    BROADCAST_PART(114, "broadcast_part");
    
    /**
     * Linear scan: fromCode(12) returns CHAT_MESSAGE_LOCATION_IN, while fromCode(50), which no
     * constant uses, returns UNKNOWN.
     */
    public static ChatMessageType fromCode(int code) {
        for (ChatMessageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Exact, case-sensitive comparison against the label, not against name():
     * fromLabel("geoloc_in") gives CHAT_MESSAGE_LOCATION_IN, while
     * fromLabel("CHAT_MESSAGE_LOCATION_IN") and a null label both give UNKNOWN.
     */
    public static ChatMessageType fromLabel(String label) {
        for (ChatMessageType type : values()) {
            if (type.toString().equals(label)) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    /**
     * MMS parts, call composer and unanswered rich call entries, both system messages and UNKNOWN
     * are neither incoming nor outgoing under these two checks.
     */
    public final boolean isIncoming() {
        return this == CHAT_MESSAGE_FT_IN ||  this == CHAT_MESSAGE_IN ||  this == GROUPCHAT_MESSAGE_IN ||  this == RICH_CALL_SHARING_IN ||  this == CHAT_MESSAGE_STICKER_IN ||  this == CHAT_MESSAGE_LOCATION_IN ||  this == GROUPCHAT_MESSAGE_LOCATION_IN ||  this == CHAT_MESSAGE_VCARD_IN ||  this == GROUPCHAT_MESSAGE_VCARD_IN ||  this == GROUPCHAT_MESSAGE_STICKER_IN ||  this == SMS_IN ||  this == MMS_IN ||  this == GROUPCHAT_FT_IN;
    }
    
    /**
     * Unlike isIncoming, this also counts the queued SMS and both broadcast types.
     */
    public final boolean isOutgoing() {
        return this == CHAT_MESSAGE_FT_OUT ||  this == CHAT_MESSAGE_OUT ||  this == GROUPCHAT_MESSAGE_OUT ||  this == RICH_CALL_SHARING_OUT ||  this == CHAT_MESSAGE_STICKER_OUT ||  this == CHAT_MESSAGE_LOCATION_OUT ||  this == GROUPCHAT_MESSAGE_LOCATION_OUT ||  this == CHAT_MESSAGE_VCARD_OUT ||  this == GROUPCHAT_MESSAGE_VCARD_OUT ||  this == GROUPCHAT_MESSAGE_STICKER_OUT ||  this == SMS_OUT ||  this == SMS_QUEUED_OUT ||  this == MMS_OUT ||  this == GROUPCHAT_FT_OUT || this == BROADCAST || this == BROADCAST_PART;
    }
    
    public final boolean isSystemMessage() {
        return this == CHAT_SYSTEM_MESSAGE ||  this == GROUPCHAT_SYSTEM_MESSAGE;
    }
    
    public final boolean isFileTransfer() {
        return isChatFileTransfer() || isGroupFileTransfer();
    }
    
    public final boolean isGroupFileTransfer() {
        return this == GROUPCHAT_FT_IN ||  this == GROUPCHAT_FT_OUT;
    }
    
    public final boolean isChatFileTransfer() {
        return this == CHAT_MESSAGE_FT_IN ||  this == CHAT_MESSAGE_FT_OUT;
    }
    
    /**
     * Covers only plain text entries plus both broadcast types; file, sticker, location and vCard
     * entries are excluded, which also makes them count as not storable.
     */
    public final boolean isMessage() {
        return this == CHAT_MESSAGE_IN ||  this == CHAT_MESSAGE_OUT ||  this == GROUPCHAT_MESSAGE_IN ||  this == GROUPCHAT_MESSAGE_OUT || this == BROADCAST || this == BROADCAST_PART;
    }
    
    /**
     * Includes group file transfers and the group system message, but neither broadcast type.
     */
    public final boolean isGroupMessage() {
        return isGroupFileTransfer() ||  this == GROUPCHAT_MESSAGE_IN ||  this == GROUPCHAT_MESSAGE_OUT ||  this == GROUPCHAT_MESSAGE_LOCATION_IN ||  this == GROUPCHAT_MESSAGE_LOCATION_OUT ||  this == GROUPCHAT_MESSAGE_VCARD_IN ||  this == GROUPCHAT_MESSAGE_VCARD_OUT ||  this == GROUPCHAT_MESSAGE_STICKER_IN ||  this == GROUPCHAT_MESSAGE_STICKER_OUT ||  this == GROUPCHAT_SYSTEM_MESSAGE;
    }
    
    /**
     * Entries with no store for extra data such as link previews: only SMS and chat texts have one.
     */
    public final boolean isNotStorable() {
        // SMS_QUEUED_OUT is an SMS and BROADCAST_PART counts as a message, so both return false,
        // while GROUPCHAT_FT_IN and CHAT_MESSAGE_STICKER_OUT return true.
        return !isSms() && !isMessage();
    }

    public final boolean isRichCallSharing() {
        return this == RICH_CALL_SHARING_IN ||  this == RICH_CALL_SHARING_OUT;
    }
    
    public final boolean isSticker() {
        return this == CHAT_MESSAGE_STICKER_IN ||  this == CHAT_MESSAGE_STICKER_OUT ||  this == GROUPCHAT_MESSAGE_STICKER_IN ||  this == GROUPCHAT_MESSAGE_STICKER_OUT;
    }
    
    public final boolean isLocation() {
        return this == CHAT_MESSAGE_LOCATION_IN ||  this == CHAT_MESSAGE_LOCATION_OUT ||  this == GROUPCHAT_MESSAGE_LOCATION_IN ||  this == GROUPCHAT_MESSAGE_LOCATION_OUT;
    }
    
    public final boolean isVcard() {
        return this == CHAT_MESSAGE_VCARD_IN ||  this == CHAT_MESSAGE_VCARD_OUT ||  this == GROUPCHAT_MESSAGE_VCARD_IN ||  this == GROUPCHAT_MESSAGE_VCARD_OUT;
    }
    
    public final boolean isSms() {
        return this == SMS_IN ||  this == SMS_OUT ||  this == SMS_QUEUED_OUT;
    }
    
    public final boolean isQueuedSms() {
        return this == SMS_QUEUED_OUT;
    }
    
    public final boolean isMms() {
        return this == MMS_IN ||  this == MMS_OUT;
    }
    
    public final boolean isMmsPart() {
        return this == MMS_PART_IN ||  this == MMS_PART_OUT;
    }
    
    public final boolean isCallComposer() {
        return this == CALL_COMPOSER_IN ||  this == CALL_COMPOSER_OUT;
    }
        
    public final boolean isRichCallUnanswered() {
        return this == RICH_CALL_UNANSWERED_IN ||  this == RICH_CALL_UNANSWERED_OUT;
    }
	
    /**
     * Only BROADCAST and not BROADCAST_PART, although isMessage and isOutgoing treat the two
     * alike.
     */
    public final boolean isBroadcast() {
        return this == BROADCAST;
    }
    
    @Override
    public final String toString() {
        return label;
    }
    
    private ChatMessageType(int code, String label) {
        this.code = code;
        this.label = label;
    }
    
    private final int code;
    private final String label;
}
