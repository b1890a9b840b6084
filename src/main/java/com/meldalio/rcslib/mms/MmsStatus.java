package com.meldalio.rcslib.mms;

/**
 * Outcome of sending or downloading an MMS, as reported to the history.
 */
public enum MmsStatus {
    Success,
    Downloading,
    Expired,
    FailedMaxRetries,
    FailedNotDefaultApp,
    FailedApnNotReady,
    FailedInvalidContent
}
