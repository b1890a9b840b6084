package com.brasavik.rcs.core.ims.service;

/**
 * Listener of the events of an IMS session
 */
public interface ImsSessionListener {

    /**
     * The session is started
     */
    void handleSessionStarted();

    /**
     * The session is aborted
     *
     * @param reason Termination reason (see ImsServiceSession)
     */
    void handleSessionAborted(int reason);

    /**
     * The session is terminated by the remote
     */
    void handleSessionTerminatedByRemote();
}
