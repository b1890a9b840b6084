/*
 * Downloads the file linked in a fallback SMS text and reports the outcome to a DownloadListener,
 * as a zero-argument Kotlin function object. invoke takes the first URL match in text and derives
 * the MIME type and size from that URL. It builds a timestamped local path and waits for an
 * HttpDownloadManager download. The listener gets onStarted before the download, then onFinished
 * with the local URL or onFailed. Every branch returns Unit.INSTANCE.
 */
package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils.DownloadListener;

import java.util.regex.Matcher;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CallPresenter2 extends Lambda implements Function0 {
    final  String text;
    final  DownloadListener listener;

    CallPresenter2(String s, DownloadListener listener) {
        super(0);
        this.text = s;
        this.listener = listener;
    }

    @Override
    public final Object invoke() {
        String fileUrl;
        Matcher matcher = FileTransferUtils.getUrlPattern().matcher(text);
        // Only the first URL match is used; without one, onStarted is never called and only
        // onFailed fires.
        if(matcher.find()) {
            listener.onStarted();
            // The match is XML-decoded, so entity-escaped characters such as &amp; become literal
            // before the URL is used for type, size and download.
            fileUrl = StringUtils.decodeXML(matcher.group());
            String mimeType = FileTransferUtils.getFileTransferType(fileUrl);
            MmContent content = ContentManager.createMmContentFromMime(fileUrl, mimeType, FileTransferUtils.getFileTransferSize(fileUrl));
            String mimeSubtype = MimeManager.getMimeSubtype(mimeType);
            // Name is "SMS_FB_" plus the current milliseconds plus the MIME subtype, so with
            // subtype jpeg it reads SMS_FB_<millis>.jpeg; downloads in different milliseconds get
            // different names.
            String fileName = "SMS_FB_" + System.currentTimeMillis() + "." + mimeSubtype;
            String filePath = ContentManager.getPathFromMime(mimeType) + fileName;
            Timber.v("Downloading fallback file %s to %s", fileUrl, filePath);
            HttpDownloadManager downloadManager = new HttpDownloadManager(content, null, filePath);
            try {
                // A false result and any exception both end in onFailed; only a true result passes
                // the manager's local URL to onFinished.
                if (downloadManager.downloadFile()) {
                    Timber.v("Downloading fallback file finished!", new Object[0]);
                    String localUrl = downloadManager.getLocalUrl();
                    listener.onFinished(localUrl);
                    return Unit.INSTANCE;
                }
                Timber.v("Downloading fallback file failed!", new Object[0]);
                listener.onFailed();
                return Unit.INSTANCE;
            } catch (Exception e) {
                Timber.v("Downloading fallback file error!", new Object[0]);
                listener.onFailed();
                return Unit.INSTANCE;
            }
        } else {
            // fileUrl is reused here only to hold the log message.
            fileUrl = "Downloading fallback file error! No valid URL found!";
            Timber.v(fileUrl, new Object[0]);
            listener.onFailed();
            return Unit.INSTANCE;
        }
    }

}
