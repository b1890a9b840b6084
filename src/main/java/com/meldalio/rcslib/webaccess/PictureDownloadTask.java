/*
 * A background job, queued on the service scheduler, that downloads a remote image over HTTP and
 * attaches the local copy to a call composer session. The session is reused when a composer id is
 * given and is opened for the peer otherwise. The final result reaches the caller through
 * ComposerImageCallback. A failed download or any exception goes straight to the callback with
 * code 500.
 */
package com.meldalio.rcslib.webaccess;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;

import timber.log.Timber;

final class PictureDownloadTask implements Runnable {
    final String fileName;
    final String fileUrl;
    final String mimeType;
    final Long fileSize;
    final String composerId;
    final EnrichedCallApi composer;
    final String peer;
    final IWebAccessCalls.StartCallCallback callback;
    final WebAccessCalls owner;

    PictureDownloadTask(final WebAccessCalls owner, String fileName, String fileUrl, String mimeType, Long fileSize, String composerId, EnrichedCallApi composer, String peer, IWebAccessCalls.StartCallCallback callback) {
        this.owner = owner;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.composerId = composerId;
        this.composer = composer;
        this.peer = peer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            MmContent content = ContentManager.createMmContentFromMime(fileName, fileUrl, mimeType, fileSize);
            HttpDownloadManager manager = new HttpDownloadManager(content, null);
            // A false result from downloadFile is reported as invalid file data, not as an
            // exception.
            if (manager.downloadFile()) {
                Timber.d("sendCallComposerImage. Image file ready to be used (locally).");
                String localUrl = manager.getLocalUrl();
                CallSession call;
                // A non-null composerId reuses the session the client already holds. Null starts a
                // new session toward the peer, the same rule startCallWithComposer follows.
                if (composerId != null) {
                    call = EnrichedCallApi.getCallComposerSession(composerId);
                } else {
                    call = EnrichedCallApi.startCallComposerSession(peer);
                }
                String callId = call.getSessionId();
                // Success is not reported here. The session id is captured now, but it is handed
                // to the callback only when ComposerImageCallback hears that the picture is
                // finished.
                call.addPicture(localUrl, new ComposerImageCallback(this, callId));
            } else {
                Timber.d("sendCallComposerImage. Not possible use the image file.");
                callback.onFailed(500, "Invalid file data");
            }

        } catch (Exception e) {
            // Any exception, including one from session lookup or addPicture, becomes the same 500
            // failure.
            Timber.d(e, "Error in pre-call picture setup.");
            callback.onFailed(500, "Error setting up the pre-call picture");
        }
    }
}
