/*
 * Manages at most one HTTP transfer of a group chat icon at a time, either a download into a photo
 * content or an upload of a local file, on top of the base transfer manager. Starting either
 * transfer first interrupts and clears any earlier one, so the two sub-managers are never both
 * set. Interrupt, pause and resume-reset run on the base manager and then on whichever sub-manager
 * exists.
 */
package com.brasavik.rcs.core.ims.service.im.chat;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.PhotoContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferEventListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.brasavik.rcs.platform.file.FileFactory;

final class GroupIconTransferManager extends HttpTransferManager {
    private HttpDownloadManager downloadManager = null;
    private HttpUploadManager uploadManager = null;

    public GroupIconTransferManager() {
        super(null);
    }

    public GroupIconTransferManager(HttpTransferEventListener listener) {
        super(listener);
    }

    final boolean download(String url) {
        interrupt();
        // The download reports progress through the listener given to the constructor, which is
        // null when the no-argument constructor was used.
        downloadManager = new HttpDownloadManager(new PhotoContent(url, "image"), getListener());
        return downloadManager.downloadFile();
    }

    @Nullable
    final String getFilePath() {
        // Only one of the two managers can be non-null, so the order of these checks only matters
        // after interrupt, when both are null and the result is null.
        if (downloadManager != null) {
            return downloadManager.getLocalUrl();
        }
        if (uploadManager != null) {
            return uploadManager.getContent().getUrl();
        }
        return null;
    }

    public final void interrupt() {
        super.interrupt();
        if (downloadManager != null) {
            downloadManager.interrupt();
            // Clearing the reference here is what makes getFilePath return null once a transfer
            // has been interrupted.
            downloadManager = null;
        }
        if (uploadManager != null) {
            uploadManager.interrupt();
            uploadManager = null;
        }
    }

    public final void pauseTransfer() {
        super.pauseTransfer();
        if (downloadManager != null) {
            downloadManager.pauseTransfer();
        }
        if (uploadManager != null) {
            uploadManager.pauseTransfer();
        }
    }

    public final void resetParamForResume() {
        super.resetParamForResume();
        if (downloadManager != null) {
            downloadManager.resetParamForResume();
        }
        if (uploadManager != null) {
            uploadManager.resetParamForResume();
        }
    }

    final Uri upload(String groupUrl) throws Exception {
        interrupt();
        // The content wraps the local file at groupUrl, with its size read from the file
        // description; a failure here is thrown to the caller rather than turned into null.
        MmContent content = ContentManager.createMmContentFromUrl(groupUrl, FileFactory.getFactory().getFileDescription(groupUrl).getSize());
        uploadManager = new HttpUploadManager(content, null, null);
        try {
            // The server's reply is parsed as file transfer info and its file URL becomes the
            // result; any exception from the upload, the parse or the URI step returns null
            // instead.
            return Uri.parse(FileTransferHttpInfoParser.parse(uploadManager.uploadFile()).getFileUrl());
        } catch (Exception e) {
            return null;
        }
    }
}
