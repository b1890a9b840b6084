package com.meldalio.rcslib.core.api.richcall;

/**
 * Image sharing session interface
 */
public interface ImageSession {

    /**
     * Accept session invitation
     */
    void acceptSession();

    /**
     * Add event listener to session
     * @param listener {@link ImageSessionListener}
     */
    void addListener(ImageSessionListener listener);

    /**
     * Reject session invitation
     */
    void rejectSession();

    /**
     * Cancel session
     */
    void cancelSession();

    /**
     * Remove event listener from session
     */
    void removeListener();

}
