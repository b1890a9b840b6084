package com.brasavik.rcs.core.content;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.FilenameUtils;
import com.brasavik.rcs.utils.MimeManager;

/**
 * Creates the multimedia contents of the files sent and received
 */
public class ContentManager {

    /**
     * Creates the content of a file from its MIME type
     *
     * @param url URL or path of the file
     * @param name Name
     * @param mime MIME type
     * @param subType Subtype, null for none
     * @param size Size in bytes
     * @return Content
     */
    public static MmContent createMmContent(String url, String name, String mime, String subType, long size) {
        MmContent content;
        if (StickerContent.isStickerSubtype(subType)) {
            content = new StickerContent(url, mime, size);
        } else if (MimeManager.isImageType(mime)) {
            content = new PhotoContent(url, mime, size);
        } else if (MimeManager.isVideoType(mime)) {
            content = new VideoContent(url, mime, size);
        } else {
            content = new MmContent(url, mime, size);
        }
        if (name != null) {
            content.setName(name);
        }
        content.setSubType(subType);
        return content;
    }

    /**
     * Creates the content of a file from its MIME type
     *
     * @param name Name
     * @param url URL or path of the file
     * @param mime MIME type
     * @param size Size in bytes
     * @return Content
     */
    public static MmContent createMmContentFromMime(String name, String url, String mime, long size) {
        return createMmContent(url, name, mime, null, size);
    }

    /**
     * Creates the content of a file from its MIME type, named after the file
     *
     * @param url URL or path of the file
     * @param mime MIME type
     * @param size Size in bytes
     * @return Content
     */
    public static MmContent createMmContentFromMime(String url, String mime, long size) {
        return createMmContent(url, null, mime, null, size);
    }

    /**
     * Creates the content of a file, its MIME type taken from the file extension
     *
     * @param url URL or path of the file
     * @param size Size in bytes
     * @return Content
     */
    public static MmContent createMmContentFromUrl(String url, long size) {
        String mime = MimeManager.getMimeType(MimeManager.getFileExtension(url));
        return createMmContent(url, null, mime, null, size);
    }

    /**
     * Returns the folder the files of a MIME type are stored in, ending with the separator
     *
     * @param mime MIME type
     * @return Folder path
     */
    public static String getPathFromMime(String mime) {
        String path;
        if (MimeManager.isImageType(mime)) {
            path = RcsSettings.getInstance().getPhotoRootDirectory();
        } else if (MimeManager.isVideoType(mime)) {
            path = RcsSettings.getInstance().getVideoRootDirectory();
        } else {
            path = RcsSettings.getInstance().getFileRootDirectory();
        }
        return FilenameUtils.normalizeDirectoryPath(path);
    }
}
