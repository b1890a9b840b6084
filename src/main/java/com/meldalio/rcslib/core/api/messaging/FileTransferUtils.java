/*
 * Helpers for HTTP file transfers: converting a file-info document into MessageFileInfo, choosing
 * or extending a download URL, running uploads and downloads on background threads, and
 * recognising file-transfer links in SMS text. The SMS helpers share URL_PATTERN through
 * extractFileUrl. getFileTransferType and getFileTransferSize first call isFileTransferSms, so
 * text without a matching link that carries an s, t or e query parameter yields null or -1.
 * resolveFileUrl appends those same three parameters: s from the file size, t from the file type
 * and e from the validity time.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.net.Uri;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpThumbnail;
import com.brasavik.rcs.provider.messaging.MessageFileInfo;
import com.brasavik.rcs.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import timber.log.Timber;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class FileTransferUtils {
    /**
     * Every member is static, and this instance holds no state.
     */
    public static final FileTransferUtils INSTANCE = new FileTransferUtils();
    /**
     * Flags 66 are CASE_INSENSITIVE | UNICODE_CASE. The dots are unescaped and match any
     * character, and the trailing .* runs to the end of the line, so a match spans from the first
     * usable "http" to the line end.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("http.*ftcontentserver.rcs.mnc.*.mcc.*.pub.3gppnetwork.org.*",
            66);

    private FileTransferUtils() {
    }

    public static final MessageFileInfo toMessageFileInfo(final FileTransferHttpInfoDocument fileTransferHttpInfoDocument) {
        // A null document yields null. Thumbnail fields are set only when the document has a
        // thumbnail, and the file size is widened to long.
        if (fileTransferHttpInfoDocument == null) {
            return null;
        }
        final MessageFileInfo.Builder builder = new MessageFileInfo.Builder().setFilename(fileTransferHttpInfoDocument.getFilename()).setFileSize((long)fileTransferHttpInfoDocument.getFileSize()).setFileSubtype(fileTransferHttpInfoDocument.getFileSubtype()).setFileType(fileTransferHttpInfoDocument.getFileType()).setFileUrl(fileTransferHttpInfoDocument.getFileUrl()).setFileBrandedUrl(fileTransferHttpInfoDocument.getBrandedUrl()).setFileValidity(fileTransferHttpInfoDocument.getTransferValidity());
        if (fileTransferHttpInfoDocument.getFileThumbnail() != null) {
            final FileTransferHttpThumbnail fileThumbnail = fileTransferHttpInfoDocument.getFileThumbnail();
            final MessageFileInfo.Builder thumbUrlBuilder = builder.setThumbUrl(fileThumbnail.getThumbnailUrl());
            final FileTransferHttpThumbnail fileThumbnail2 = fileTransferHttpInfoDocument.getFileThumbnail();
            final MessageFileInfo.Builder thumbSizeBuilder = thumbUrlBuilder.setThumbSize(fileThumbnail2.getThumbnailSize());
            final FileTransferHttpThumbnail fileThumbnail3 = fileTransferHttpInfoDocument.getFileThumbnail();
            final MessageFileInfo.Builder thumbTypeBuilder = thumbSizeBuilder.setThumbType(fileThumbnail3.getThumbnailType());
            final FileTransferHttpThumbnail fileThumbnail4 = fileTransferHttpInfoDocument.getFileThumbnail();
            thumbTypeBuilder.setThumbValidity(fileThumbnail4.getThumbnailValidity());
        }
        return builder.build();
    }

    public static String getEffectiveFileUrl(final MessageFileInfo messageFileInfo, final boolean appendFileParams) {
        final String fileBrandedUrl = messageFileInfo.fileBrandedUrl;
        final String fileUrl = messageFileInfo.fileUrl;
        return resolveFileUrl(fileBrandedUrl, fileUrl, appendFileParams, messageFileInfo);
    }

    /**
     * With appendFileParams false, the branded URL wins when it is non-null and messageFileInfo is
     * not read; with true, the branded URL is ignored and fileUrl is extended.
     */
    public static final String resolveFileUrl(final String brandedUrl, final String fileUrl, final boolean appendFileParams, final MessageFileInfo messageFileInfo) {
        String result;
        if (appendFileParams) {
            final Uri uri = Uri.parse(fileUrl);
            final Set<String> queryParameterNames = uri.getQueryParameterNames();
            resolve: {
                // Size, type and expiry are only added when none of them is present yet
                if (!queryParameterNames.contains("s") && !queryParameterNames.contains("e") && !queryParameterNames.contains("t")) {
                    final Locale locale = Locale.getDefault();
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", locale);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // fileValidity and fileSize are unboxed, so both must be non-null on this
                    // path. A validity of 0 formats as 19700101T000000Z, and the parameters are
                    // appended in the order s, t, e.
                    final Long fileValidity = messageFileInfo.fileValidity;
                    final String format = simpleDateFormat.format(new Date((long)fileValidity));
                    result = uri.buildUpon().appendQueryParameter("s", String.valueOf(messageFileInfo.fileSize.longValue())).appendQueryParameter("t", messageFileInfo.fileType).appendQueryParameter("e", format).build().toString();
                    break resolve;
                }
                // A URL that already has any one of s, t or e is returned unchanged, even if the
                // other two are absent.
                result = fileUrl;
                break resolve;
            }
        }
        else {
            if (brandedUrl != null) {
                result = brandedUrl;
                return result;
            }
            result = fileUrl;
            return result;
        }
        return result;
    }

    public static final Pattern getUrlPattern() {
        return FileTransferUtils.URL_PATTERN;
    }

    public static void downloadFile(final String rawFileUrl, final DownloadListener downloadListener) {
        // Returns at once; the download runs on a new, immediately started non-daemon thread with
        // no priority set.
        ThreadsKt.thread(true, false, null, null, -1, (Function0) new CallPresenter2(rawFileUrl, downloadListener));
    }

    public static void uploadFile(final String filePath, final String type, final long length, final boolean option, final UploadListener uploadListener) {
        final Uri uri = Uri.fromFile(new File(filePath));
        // The content's name is the last path segment of the file URI, which is the file name.
        final MmContent content = ContentManager.createMmContent(filePath, uri.getLastPathSegment(), type, null, length);
        // Uses the same threading as downloadFile; the listener and the option flag are handed to
        // the upload task.
        ThreadsKt.thread(true, false, null, null, -1, (Function0) new UploadTask(uploadListener, content, option));
    }

    public static boolean isFileTransferSms(String s) {
        if (StringUtils.isEmpty(s)) {
            return false;
        }
		else
		{
			s = extractFileUrl(s);
			if (s != null){
            try {
					// XML entities in the matched text are decoded before parsing, so an escaped
					// ampersand such as &amp; separates query parameters again.
					final Uri parse = Uri.parse(StringUtils.decodeXML(s));
					final Set<String> queryParameterNames = parse.getQueryParameterNames();
					// Returns true when at least one of s, e or t is present, the opposite of the
					// test resolveFileUrl uses to decide whether to append them; parse errors are
					// logged and give false.
					if (!queryParameterNames.contains("s") && !queryParameterNames.contains("e") && !queryParameterNames.contains("t")) {
						return false;
					}
					return true;
				} catch (Exception e) {
					Timber.i((Throwable) e, "Error checking if file transfer is SMS");
				}
			}
			return false;
        }
        
    }

    public static String getFileTransferType(String smsText) {
        if (!isFileTransferSms(smsText)) {
            return null;
        }
        final String fileUrl = extractFileUrl(smsText);
        if (fileUrl != null) {
            // This can still return null when the link carries only s or e.
            return Uri.parse(StringUtils.decodeXML(fileUrl)).getQueryParameter("t");
        }
        return null;
    }

    public static long getFileTransferSize(String smsText) {
        if (!isFileTransferSms(smsText)) {
            return -1L;
        }
        final String fileUrl = extractFileUrl(smsText);
        if (fileUrl != null) {
            final String queryParameter = Uri.parse(StringUtils.decodeXML(fileUrl)).getQueryParameter("s");
            if (queryParameter == null) {
                return -1L;
            }
            // A non-numeric s value makes Long.valueOf throw NumberFormatException, which is not
            // caught here.
            return (long)Long.valueOf(queryParameter);
        }
        return -1L;
    }

    private static String extractFileUrl(final String s) {
        final Matcher matcher = FileTransferUtils.URL_PATTERN.matcher((CharSequence)s);
        // Returns the first match or null, so the SMS helpers examine only the first link in the
        // text.
        if (!matcher.find()) {
            return null;
        }
        return matcher.group();
    }

    public enum TransferState
    {
        PENDING,
        PROGRESS,
        FAILED,
        DOWNLOADED,
        UPLOADED
    }

    public interface UploadListener
    {
        void onFailed();
        void onFinished(final String url);
        void onStarted();
    }

    public interface DownloadListener
    {
        void onFailed();
        void onFinished(final String filePath);
        void onStarted();
    }
}
