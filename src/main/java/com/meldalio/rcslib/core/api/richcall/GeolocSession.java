package com.meldalio.rcslib.core.api.richcall;

/**
 * Geoloc share session interface
 */
public interface GeolocSession {

    /**
     * Accept session invitation
     */
    void acceptSession();

    /**
     * Add event listener
     * @param listener @see {@link GeolocSessionListener}
     */
    void addListener(GeolocSessionListener listener);

    /**
     * Reject session invitation
     */
    void rejectSession();

    /**
     * Cancel session
     */
    void cancelSession();

    /**
     * Remove event listener
     */
    void removeListener();

}
