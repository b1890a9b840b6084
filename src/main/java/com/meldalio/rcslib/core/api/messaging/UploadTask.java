/*
 * Uploads content with HttpUploadManager, parses the server reply as a file transfer HTTP info
 * document and reports a URL to an UploadListener, as a zero-argument Kotlin function object.
 * onStarted fires first. Then onFinished gets the URL resolveFileUrl picks from the branded and
 * plain URLs, or onFailed fires if any step throws. invoke always returns Unit.INSTANCE.
 */
package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils.UploadListener;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UploadTask extends Lambda implements Function0 {
    final UploadListener listener;
    final MmContent content;
    /**
     * Passed to resolveFileUrl to choose between the document's branded URL and its plain file
     * URL.
     */
    final boolean useBrandedUrl;

    UploadTask(UploadListener listener, MmContent mmContent, boolean useBrandedUrl) {
        super(0);
        this.listener = listener;
        this.content = mmContent;
        this.useBrandedUrl = useBrandedUrl;
    }

    @Override
    public final Object invoke()  {
        listener.onStarted();
        HttpUploadManager uploadManager = new HttpUploadManager(content, null, null);
        try {
            byte[] bytes = uploadManager.uploadFile();
            FileTransferHttpInfoDocument document = ChatUtils.parseFileTransferHttpDocument(bytes);
            String brandedUrl = document.getBrandedUrl();
            String fileUrl = document.getFileUrl();
            String url = FileTransferUtils.resolveFileUrl(brandedUrl, fileUrl, this.useBrandedUrl, FileTransferUtils.toMessageFileInfo(document));
            // A null URL becomes an exception so it takes the same logging and onFailed path as
            // a failed upload.
            if(url == null) {
                throw new Exception("URL was null");
            }
            listener.onFinished(url);
        } catch (Exception e) {
            Timber.d(e, "Failed to upload file " + content.getName());
            listener.onFailed();
        }
        return Unit.INSTANCE;
    }
}
