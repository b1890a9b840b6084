package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;

/**
 * Handle for one file transfer; its events go to the MessagingListener given to setListener.
 * isStarted and isFinished are separate flags, so a transfer can be started but not yet finished.
 */
public interface FileTransfer2 {
    /**
     * set transfer event listener
     *
     * @param transferEventListener the listener
     */
    void setListener(@NonNull MessagingListener transferEventListener);

    /**
     * get file id
     *
     * @return file id
     */
     String getFileId();

    /**
     * is started
     *
     * @return started flag
     */
    boolean isStarted();

    /**
     * is finished
     *
     * @return finished flag
     */
    boolean isFinished();

    /**
     * get content bytes
     *
     * @return content bytes
     */
    byte[] getContent();

    /**
     * accept transfer
     */
    void accept();

    /**
     * cancel transfer
     */
    void cancel();

    /**
     * pause transfer
     */
    void pause();

    /**
     * resume transfer
     */
    void resume();
}
