/*
 * Builds, once at class load, a table from MessageStatus to the fixed numbers 1 to 23. The array
 * is indexed by each constant's ordinal and holds the number given to that constant, so a lookup
 * costs one array read. Slots for constants not listed keep the default 0. Each assignment sits in
 * its own try block, so a constant missing from the enum at runtime leaves only its own slot
 * unset.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.MessageStatus;

final class MessageStateMapping {

    /**
     * The length equals MessageStatus.values().length, so every ordinal has a slot. A lookup is
     * array[status.ordinal()]: for example, STARTED reads 2 and an unlisted status reads 0.
     */
    static final int[] $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus = new int[MessageStatus.values().length];

    static {
        // The numbers follow the order of this block, not the enum's declaration order, so
        // reordering MessageStatus changes the ordinals but not the numbers read back.
        try {
            // The slot at DRAFT.ordinal() gets 1. If DRAFT were absent at runtime, the
            // NoSuchFieldError would be caught and the next block would still run.
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.DRAFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.CHAT_INVITED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.CHAT_INITIATED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.TERMINATED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.TERMINATED_BY_REMOTE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.TERMINATED_BY_USER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.FAILED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // IN_PROGRESS, the status FileTransferSessionListener sets when a session starts, maps
            // to 9.
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.IN_PROGRESS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.PAUSED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.CANCELED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.SENT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.DELIVERED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.DISPLAYED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.DISPLAYED_AND_REPORT_REQUESTED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.QUEUED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.RECEIVED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.REPORT_REQUESTED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.SENT_AS_SMS.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.SENT_AS_MMS.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.ALL_DELIVERED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.ALL_DISPLAYED.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // REJECTED_BY_MAX_SIZE takes the highest number, 23. A status later added to the enum
            // reads 0 until a block like this one assigns it a number.
            $SwitchMap$com$telekom$rcslib$core$api$messaging$MessageStatus[MessageStatus.REJECTED_BY_MAX_SIZE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
    }
}
