package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;

/**
 * Controls for a video share offer, with events sent to one listener.
 */
public interface VideoShareSession {
    void offerSession(IVsOfferSettings settings);

    void addListener(VideoSessionListener listener);

    void acceptSession();

    void rejectSession();

    void cancelSession();
}
