package com.meldalio.rcslib.core.api.ipcall;

import com.brasavik.rcs.core.ims.service.ipcall.IIPCallOfferSettings;

/**
 * The shown implementation holds a single listener at a time, so removeEventListener needs no
 * argument.
 */
public interface CallSession {
    /**
     * Returns the session ID
     *
     * @return Session ID
     */
    public String getSessionId();

    /**
     * Accept session invitation
     *
     * @param audioOfferSettings Audio offer settings
     * @param videoOfferSettings Video offer settings
     */
    public void accept(IIPCallOfferSettings audioOfferSettings, IIPCallOfferSettings videoOfferSettings);

    /**
     * Add a listener on IP call events
     *
     * @param listener IP call event listener
     */
    public void addEventListener(SessionListener listener);

    /**
     * Reject session invitation
     */
    public void reject();

    /**
     * Cancel the session
     */
    public void cancel();

    /**
     * Remove the listener on IP call events
     */
    public void removeEventListener();
}
