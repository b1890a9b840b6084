/*
 * Callbacks a file sharing session uses to report transfer errors, byte progress, completion with
 * a file id, and pause and resume.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer;

import com.brasavik.rcs.core.ims.service.ImsSessionListener;

public interface FileSharingSessionListener
        extends ImsSessionListener {

    void handleTransferError(FileSharingError error);

    void handleTransferProgress(long currentSize, long totalSize);

    void handleFileTransfered(String fileId);

    void handleFileTransferPaused();

    void handleFileTransferResumed();
}
