/*
 * Maps conversation kinds to integer codes and text labels; fromCode scans the constants and
 * returns UNKNOWN for an unmatched code such as 0.
 */
package com.meldalio.rcslib.core.api.messaging;

public enum ConversationType {
    UNKNOWN(-1, "unknown"),
    SINGLE_CHAT(1, "single_chat"),
    GROUP_CHAT(2, "group_chat"),
    BROADCAST(4, "broadcast"),
    SPAM_BOX(3, "spam_box");
    
    public static ConversationType fromCode(int code) {
        for (ConversationType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    @Override
    public final String toString() {
        return label;
    }
    
    private ConversationType(int code, String label) {
        this.code = code;
        this.label = label;
    }
    
    private final int code;
    private final String label;
}
