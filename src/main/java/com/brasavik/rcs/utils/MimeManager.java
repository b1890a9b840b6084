package com.brasavik.rcs.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of the contents the core sends and receives
 */
public class MimeManager {

    /**
     * Geolocation push MIME type
     */
    private static final String GEOLOC_MIME_TYPE = "application/vnd.gsma.rcspushlocation+xml";

    /**
     * SMS text MIME type of the messaging history
     */
    private static final String SMS_TEXT_MIME_TYPE = "sms/text";

    /**
     * MIME type by file extension
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    /**
     * File extension by MIME type
     */
    private static final Map<String, String> EXTENSIONS = new HashMap<>();

    static {
        // The first extension given for a type is its suffix
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("video/3gpp", "3gp");
        add("video/mp4", "mp4", "m4v");
        add("video/h264", "h264");
        add("video/quicktime", "mov");
        add("video/x-msvideo", "avi");
        add("video/webm", "webm");
        add("audio/amr", "amr");
        add("audio/mp4", "m4a");
        add("audio/mpeg", "mp3");
        add("audio/aac", "aac");
        add("audio/ogg", "ogg");
        add("audio/wav", "wav");
        add("text/plain", "txt");
        add("text/vcard", "vcf");
        add("text/html", "html", "htm");
        add("application/pdf", "pdf");
        add("application/zip", "zip");
        add(GEOLOC_MIME_TYPE, "xml");
    }

    private static void add(String mimeType, String... extensions) {
        EXTENSIONS.put(mimeType, extensions[0]);
        for (String extension : extensions) {
            MIME_TYPES.put(extension, mimeType);
        }
    }

    /**
     * Returns the MIME type of a file extension, e.g. "JPG" gives "image/jpeg"
     *
     * @param extension File extension
     * @return MIME type or null when it is unknown
     */
    public static String getMimeType(String extension) {
        if (extension == null) {
            return null;
        }
        return MIME_TYPES.get(extension.toLowerCase(Locale.US));
    }

    /**
     * Returns the file extension of a MIME type, e.g. "image/jpeg" gives "jpg"
     *
     * @param mimeType MIME type
     * @return Extension or null when it is unknown
     */
    public static String getMimeSuffix(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return EXTENSIONS.get(mimeType.toLowerCase(Locale.US));
    }

    /**
     * Returns the extension of a file name, e.g. "a.b.png" gives "png"
     *
     * @param filename File name
     * @return Extension or null when the name has none
     */
    public static String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot == filename.length() - 1 || filename.indexOf('/', dot) >= 0) {
            return null;
        }
        return filename.substring(dot + 1);
    }

    /**
     * Returns the subtype of a MIME type, e.g. "image/png" gives "png"; parameters are dropped
     *
     * @param mimeType MIME type
     * @return Subtype, or null when the type has none
     */
    public static String getMimeSubtype(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slash = mimeType.indexOf('/');
        if (slash < 0) {
            return null;
        }
        String subtype = mimeType.substring(slash + 1);
        int semicolon = subtype.indexOf(';');
        if (semicolon >= 0) {
            subtype = subtype.substring(0, semicolon);
        }
        return subtype.trim();
    }

    /**
     * Does a content type hold the MIME type, ignoring case. A content type may carry parameters,
     * e.g. "text/plain;charset=UTF-8" holds "text/plain".
     */
    public static boolean contains(String contentType, String mimeType) {
        return StringUtils.containsIgnoreCase(contentType, mimeType);
    }

    /**
     * Does a content type hold one of the MIME types
     */
    public static boolean contains(String contentType, String[] mimeTypes) {
        for (String mimeType : mimeTypes) {
            if (contains(contentType, mimeType)) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsWith(String mimeType, String prefix) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith(prefix);
    }

    public static boolean isImageType(String mimeType) {
        return startsWith(mimeType, "image/");
    }

    public static boolean isVideoType(String mimeType) {
        return startsWith(mimeType, "video/");
    }

    public static boolean isAudioType(String mimeType) {
        return startsWith(mimeType, "audio/");
    }

    public static boolean isTextType(String mimeType) {
        return startsWith(mimeType, "text/");
    }

    public static boolean isTextPlainType(String mimeType) {
        return startsWith(mimeType, "text/plain");
    }

    /**
     * vCard in its current and its older type
     */
    public static boolean isVCardType(String mimeType) {
        return startsWith(mimeType, "text/vcard") || startsWith(mimeType, "text/x-vcard");
    }

    public static boolean isGeolocType(String mimeType) {
        return startsWith(mimeType, GEOLOC_MIME_TYPE);
    }

    public static boolean isTextSmsType(String mimeType) {
        return startsWith(mimeType, SMS_TEXT_MIME_TYPE);
    }
}
