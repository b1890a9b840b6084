package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.rcs.ChatErrorType;
import com.meldalio.rcslib.mms.MmsStatus;

/**
 * Ordinal lookup tables for switches over {@link ChatErrorType} and {@link MmsStatus}.
 */
final class ChatEnumSwitchMaps {
    /**
     * Indexed by ChatErrorType ordinal. A slot left at 0 matches no case, so a switch over
     * this table falls to its default branch.
     */
    static final int[] $SwitchMap$com$telekom$joyn$messaging$chat$rcs$SendFailureReason = new int[ChatErrorType.values().length];
    /**
     * Same scheme for MmsStatus, with values 1 to 6 in the order assigned below.
     */
    static final int[] $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState;

    static {
        // Each entry has its own try. A constant missing at run time then raises NoSuchFieldError
        // only for that entry, and the other slots still get filled.
        try {
            $SwitchMap$com$telekom$joyn$messaging$chat$rcs$SendFailureReason[ChatErrorType.NOT_DEFAULT_SMS_APP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$joyn$messaging$chat$rcs$SendFailureReason[ChatErrorType.SEND_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values() at class init, so every ordinal has a slot even if it is never
        // assigned.
        $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState = new int[MmsStatus.values().length];
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.Success.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.Downloading.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.Expired.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.FailedMaxRetries.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.FailedNotDefaultApp.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$rcslib$mms$MmsDownloadState[MmsStatus.FailedApnNotReady.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
