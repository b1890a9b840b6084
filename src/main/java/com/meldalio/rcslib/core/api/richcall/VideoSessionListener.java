/*
 * Lifecycle callbacks for a video share session: start, initiation carrying a SessionInfo, abort,
 * remote termination and sharing error.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;

public interface VideoSessionListener {

    void onSessionStarted();

    void onSessionInitiated(SessionInfo buffer);

    void onSessionAborted(int reason);

    void onSessionTerminatedByRemote();

    void onSharingError(int reason);
}
