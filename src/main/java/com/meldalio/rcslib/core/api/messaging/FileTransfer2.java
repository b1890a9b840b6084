package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;

/**
 * Handle for one file transfer session; its events go to the MessagingListener given to
 * addEventListener.
 */
public interface FileTransfer2 {

    /**
     * get session id
     *
     * @return the transfer's session id
     */
    String getSessionId();

    /**
     * set transfer event listener; a later one replaces it
     *
     * @param transferEventListener the listener
     */
    void addEventListener(@NonNull MessagingListener transferEventListener);

    /**
     * remove the transfer event listener
     */
    void removeEventListener();

    /**
     * is incoming
     *
     * @return whether the file comes from the remote side
     */
    boolean isIncoming();

    /**
     * is established
     *
     * @return whether the file is being transferred
     */
    boolean isEstablished();

    /**
     * is terminated
     *
     * @return whether the session is over: neither pending nor established
     */
    boolean isTerminated();

    /**
     * get thumbnail
     *
     * @return the thumbnail of the file, if it has one
     */
    byte[] getThumbnail();

    /**
     * accept transfer
     */
    void acceptSession();

    /**
     * reject transfer
     */
    void rejectSession();

    /**
     * cancel transfer
     */
    void cancelSession();
}
