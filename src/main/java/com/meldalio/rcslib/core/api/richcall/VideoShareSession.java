package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;

/**
 * Controls for a video share offer, with events sent to one listener.
 */
public interface VideoShareSession {
    void offerSession(IVsOfferSettings settings);

    void addListener(VideoSessionListener listener);

    /**
     * Declines the offer.
     */
    void rejectSession();

    /**
     * Ends the session, whether offered or running.
     */
    void cancelSession();

    /**
     * Drops the listener: no event reaches it after this returns.
     */
    void release();
}
