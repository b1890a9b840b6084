/*
 * Static entry points that forward the incoming size limit, fallback-SMS detection and URL-based
 * MIME lookup to FileTransferHelper and FileTransferUtils, wrapping the MIME string as a MimeType.
 */
package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.utils.FileTransferHelper;
import com.meldalio.rcslib.core.files.MimeType;

public final class ContentTypeChecks {
    public static boolean exceedsMaxSize(long size) {
        return FileTransferHelper.Incoming.exceedsMaxSize(size);
    }

    public static boolean isFileTransferSms(String text) {
        return FileTransferUtils.isFileTransferSms(text);
    }

    public static MimeType getMimeType(String fileUrl) {
        return MimeType.fromMimeType(FileTransferUtils.getFileTransferType(fileUrl));
    }
}
