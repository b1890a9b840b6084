package com.meldalio.joyn.messaging.chat.rcs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StorageUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Utilities for support operations with stickers.
 */
public final class StickerUtils {

    /**
     * Saves a copy of the sticker into the local stickers folder.
     *
     * @param stickerUri
     *            sticker uri.
     * @param context
     *            current {@link Context}.
     * @return sticker file, or null if it couldn't be saved.
     */
    public static File saveStickerLocally(final Uri stickerUri, final Context context) {
        // Stays null unless a non-empty copy ends up on disk; every failure path returns null.
        File f = null;
        InputStream fis = null;
        OutputStream fos = null;

        try {
            // The target is "<sticker root>/local/<last URI segment>", so a sticker with the same
            // file name overwrites the earlier copy.
            String localStickersPath = new StringBuilder().append(RcsSettings.getInstance().getStickerRootDirectory())
                    .append("/local").toString();
            File fPath = new File(localStickersPath);
            if (!fPath.exists()) {
                // The mkdirs result is not checked; if the folder is still missing, the
                // FileOutputStream below throws and the method returns null.
                fPath.mkdirs();
            }
            // A URI with no path segment makes this throw, which the catch turns into null.
            f = new File(fPath, stickerUri.getLastPathSegment());
            fis = FileUtils2.openUriStream(stickerUri, context);
            fos = new FileOutputStream(f);
            FileUtils2.copyStream(fis, fos);
            // An empty copy yields null, but the empty file is not deleted here.
            if (!FileUtils2.isNonEmptyFile(f.getPath())) {
                f = null;
            }
        } catch (Exception e) {
            Timber.d(e, "Error creating sticker as local.");
            f = null;
        } finally {
            //releasing resources.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return f;
    }

    /**
     * Collects stickers from specific folder.
     *
     * @param folder
     *            folder for collect stickers.
     * @return collected stickers.
     */
    public static List<Uri> listStickerFiles(final String folder) {
        if (!StorageUtils.hasExternalStorage()) {
            Timber.d("Can't get my downloaded stickers. External storage not found.");
            return null;
        }

        final File downloadedStickersFolder = new File(folder);
        if (downloadedStickersFolder.exists() && downloadedStickersFolder.isDirectory() && downloadedStickersFolder.canRead()) {
            final File[] stickers = downloadedStickersFolder.listFiles();
            if (CollectionUtils.isNotEmpty(stickers)) {
                final List<Uri> result = new ArrayList<>();
                for (final File sticker : stickers) {
                    if (sticker.canRead()) {
                        final String filePath = sticker.getPath();
                        // The image check goes by the path only; file contents are never opened.
                        if (MimeType.fromUrl(filePath).isImage()) {
                            result.add(Uri.fromFile(sticker));
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Collects stickers from specific assets folder.
     *
     * @param folder
     *            asset folder location.
     * @param stickerListId
     *            string array resource listing the stickers.
     * @param context
     *            current {@link Context}.
     * @return collected stickers.
     */
    public static List<Uri> loadAssetStickers(final String folder, final int stickerListId, final Context context) {

        final String[] stickerPackages = context.getResources().getStringArray(stickerListId);
        if (!CollectionUtils.isNotEmpty(stickerPackages)) {
            return null;
        }

        List<Uri> result = new ArrayList<>();
        for (final String stickerPath : stickerPackages) {
            final Uri assetFilePath = Uri.withAppendedPath(
                    Uri.withAppendedPath(Uri.parse("file:///android_asset/"), folder), stickerPath);
            if (isUriReadable(context, assetFilePath)) {
                result.add(assetFilePath);
            }
        }
        return result;
    }

    /**
     * Returns true if URI is readable or file exists at local storage.
     *
     * @param context
     *            current {@link Context}.
     * @param uri
     *            uri to check.
     * @return true if URI is readable or file exists at local storage.
     */
    private static boolean isUriReadable(final Context context, final Uri uri) {
        if (uri == null || StringUtils2.isBlank(uri.toString())) {
            return false;
        }

        if (FileUtils2.isNonEmptyFile(uri.toString())) {
            return true;
        }

        boolean result = false;
        InputStream is = null;
        try {
            is = FileUtils2.openUriStream(uri, context);
            // Nothing is read; a successfully opened stream is enough.
            result = true;
        } catch (Exception e) {
            //can't get InputStream - that's no good.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Loads sticker image bitmap.
     *
     * @param stickerContent
     *            uri of sticker image.
     * @param context
     *            current {@link Context}.
     * @return {@link Bitmap} of image. Can be null, if we can't get a Bitmap.
     */
    public static Bitmap loadStickerBitmap(final Uri stickerContent, final Context context) {
        if (stickerContent == null) {
            return null;
        }

        // check image extension
        if (!MimeType.fromUrl(stickerContent.toString()).isImage()) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = FileUtils2.openUriStream(stickerContent, context);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Timber.d("Get sticker bitmap error. I/O problem.");
        } catch (OutOfMemoryError e) {
            Timber.d("Get sticker bitmap error. Out of memory.");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

}
