/*
 * Callbacks that ImageSessionHandler relays from an image transfer session, including byte
 * progress, with abort and error reasons as ints.
 */
package com.meldalio.rcslib.core.api.richcall;

public interface ImageSessionListener {

    void onContentTransfered(String contentUri);

    void onSessionAborted(int reason);

    void onSessionStarted();

    void onSessionTerminatedByRemote();

    void onSharingError(int reason);

    void onSharingProgress(long currentSize, long totalSize);

}
