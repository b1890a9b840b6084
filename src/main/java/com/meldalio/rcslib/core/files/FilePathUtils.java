/*
 * Resolves Android content, document and file URIs to local file system paths, and builds new
 * capture file paths and human-readable size and extension strings. When a provider gives no
 * readable path, it copies the content into the configured file root. getFilePathFromUri is the
 * hub: document URIs are mapped by authority first, then other content URIs by authority or host.
 * queryDataColumn, queryDisplayName and copyContentToFile are its helpers. Target directories are
 * read from RcsSettings at call time, and the shared DATE_FORMAT stamps every generated capture
 * name.
 */
package com.meldalio.rcslib.core.files;

import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.CloseableUtils;
import com.brasavik.rcs.utils.FilenameUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import timber.log.Timber;

/**
 * Class provides methods to work with different file paths.
 */
public final class FilePathUtils {

    /**
     * Digits for year, month, day, then hour, minute and second, so generated names sort by
     * creation time but are only unique to the second.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final Pattern CONTENT_MEDIA_PATTERN = Pattern.compile("(content://media/.*)/ACTUAL", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    public static String getNewImageFilePath() {
        // The extension png is mapped to a MimeType, so getDirectoryForType picks the photo root
        // when that resolves to an image type; the name is img_ plus the timestamp, and two calls
        // in the same second give the same path.
        return FilenameUtils.normalizeDirectoryPath(getDirectoryForType(MimeType.fromFileName("png"))) + String.format("img_%s.png", DATE_FORMAT.format(new Date()));
    }

    public static String getNewAudioFilePath() {
        // UP profile or newer records AMR through getNewAmrAudioFilePath; older profiles get an
        // audio_<timestamp>.m4a name in the plain file root.
        if (RcsSettings.getInstance().isUPProfileOrNewer())
            return getNewAmrAudioFilePath();
        return FilenameUtils.normalizeDirectoryPath(RcsSettings.getInstance().getFileRootDirectory()) + String.format("audio_%s.m4a", DATE_FORMAT.format(new Date()));
    }

    public static String formatFileSize(long fileSize) {
        return FilePathUtils.formatBytes(fileSize);
    }

    public static String getFileExtensionFromUri(final Context context, final Uri uri) {
        // Resolving the URI may copy its content into the file root as a side effect, since
        // getFilePathFromUri does so for several content providers; the extension is then taken
        // from the resulting path.
        return getFileExtension(getFilePathFromUri(uri, context));
    }

    private static String copyContentToFile(@NonNull Context context, @NonNull Uri uri, @NonNull String name) {
        // Only content URIs can be opened through the content resolver here; any other scheme
        // gives null so the caller falls back to another path.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        ParcelFileDescriptor descriptor = null;
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) {
                input = new FileInputStream(descriptor.getFileDescriptor());
            } else {
                throw new IOException("Invalid file descriptor");
            }

            // The target is the file root plus only the last name component, and FileOutputStream
            // truncates an existing file of that name, so a repeated name overwrites earlier
            // copies.
            File file = getFileInDirectory(RcsSettings.getInstance().getFileRootDirectory(), name);
            output = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; the 1024-byte buffer is
            // copied chunk by chunk.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Every failure path returns null rather than throwing, and the finally block closes
            // both streams and the descriptor whether or not the copy finished.
            return file.getPath();
        } catch (FileNotFoundException e) {
            Timber.d(e, "File not found");
            return null;
        } catch (IOException e) {
            Timber.d(e, "Error saving file");
            return null;
        } finally {
            CloseableUtils.close(input);
            CloseableUtils.close(output);
            CloseableUtils.close(descriptor);
        }
    }

    private static File getFileInDirectory(String directory, String name) throws IOException {
        // File.getName drops any directory part, so a name like ../../x becomes x and the copy
        // stays in the given directory; name must not be null.
        String fileName = new File(name).getName();
        // Names that reduce to nothing, the current directory or the parent directory would not
        // denote a file inside the directory, so they are rejected as an IOException that the
        // callers catch.
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            throw new IOException("Invalid file name: " + name);
        }
        return new File(directory, fileName);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Reads the _data column of the first matching row, or returns null when the cursor is
            // null or empty; a provider lacking that column makes getColumnIndexOrThrow throw
            // IllegalArgumentException to the caller.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getFilePathFromUri(final Uri uri, final Context context) {
        if (uri == null)
            return (String) null;
        final String scheme = uri.getScheme();
        String data = null;
        // Document URIs are tried first; any branch that finds nothing leaves data null so the
        // content-scheme handling below still runs.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document ids look like volume:relative/path; primary:DCIM/a.jpg becomes the
                // external storage directory plus /DCIM/a.jpg, and any other volume id is mapped
                // under /storage/extSdCard/.
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    data = new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/").append(split[1]).toString();
                } else {
                    data = new StringBuilder().append("/storage/extSdCard/").append(split[1]).toString();
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                final String[] contentUriPrefixesToTry = new String[] {
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads"
                };
                try {
                    // The numeric id is appended to each downloads table in turn and the first one
                    // yielding a _data value wins.
                    for (String contentUriPrefix : contentUriPrefixesToTry) {
                        final Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));
                        data = queryDataColumn(context, contentUri, null, null);
                        if (data != null) {
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    // Long.valueOf fails on non-numeric ids, which are logged and leave data null
                    // for the fallbacks below.
                    Timber.d(e, "Download document id is not numeric");
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                final String type = split[0];

                String selection = "_id=?";
                // An id such as image:42 queries the images table with _id=42; types other than
                // image, video and audio leave contentUri null and skip the query.
                String[] selectionArgs = new String[] {split[1]};
                Uri contentUri = null;
                if ("image".equals(type)) {

                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {

                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    data = queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        }

        if (data == null && "content".equalsIgnoreCase(scheme)) {
            boolean isGooglePhotosUri = "com.google.android.apps.photos.content".equals(uri.getAuthority());
            isGooglePhotosUri |= "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
            // Content from the two photos authorities is copied under a generated name of the
            // current milliseconds, a dot and the suffix for the provider's MIME type.
            if (isGooglePhotosUri) {
                String mimeType = context.getContentResolver().getType(uri);
                MimeType type = MimeType.fromMimeType(mimeType);
                if (!type.hasMimeType()) {
                    Timber.w("Not possible get file path: {uri: %s, type: %s}", uri, mimeType);
                    // Without a known MIME type no suffix can be built, so this returns null at
                    // once and skips the raw-path fallback at the end.
                    return null;
                }
                String name = System.currentTimeMillis() + "." + type.getSuffix();
                data = copyContentToFile(context, uri, name);
            } else if ("media".equals(uri.getHost())) {
                // Media-store URIs are asked directly for their _data column.
                data = queryDataColumn(context, uri, null, null);
            } else if ("com.android.contacts".equalsIgnoreCase(uri.getAuthority())) {
                // Default name used when the display name query fails or returns no row.
                String contactName = "Contact.vcf"; // Le daré este nombre si no puedo obtene uno
                Cursor cursor = null;
                try {
                    String[] projection = {OpenableColumns.DISPLAY_NAME};
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // A null display name from the cursor reaches String.valueOf below, which
                        // turns it into the literal name null.
                        contactName = cursor.getString(nameIndex);
                    }
                } catch (Exception e) {
                    Timber.i(e, "getFilePathFromUri: Error getting contact display name");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                AssetFileDescriptor assetFileDescriptor = null;
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (assetFileDescriptor == null) {
                        throw new IOException("Invalid file descriptor");
                    }
                    inputStream = assetFileDescriptor.createInputStream();
                    String rootPath = RcsSettings.getInstance().getFileRootDirectory();
                    File outputFile = getFileInDirectory(rootPath, String.valueOf(contactName));
                    // The path is set before copying so that success returns it; the IOException
                    // handler resets data to null.
                    data = outputFile.getPath();
                    outputStream = new FileOutputStream(outputFile);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    data = null;
                    Timber.i(e, "getFilePathFromUri: Error writing vCard file");
                } finally {
                    CloseableUtils.close(inputStream);
                    CloseableUtils.close(outputStream);
                    CloseableUtils.close(assetFileDescriptor);
                }
            } //Solucion para archivos de google docs
            else if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())
                    || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority())) {
                // These documents are copied under the provider's display name.
                String name = queryDisplayName(context, uri);
                data = copyContentToFile(context, uri, name);
            } else if (uri.getAuthority().contains(context.getPackageName())) {
                String path = uri.getPath();
                // URIs from this app's own provider have the /external_files prefix swapped for
                // the external storage directory, e.g. /external_files/Pictures/a.jpg becomes
                // <external>/Pictures/a.jpg; any authority containing the package name matches.
                data = path.replace("/external_files", Environment.getExternalStorageDirectory().toString());
                Timber.d("own file uri=%1$s, file=%2$s", uri, data);
            } else {
                Timber.w("getFilePathFromUri: Unknown content type. [uri:%1$s]", uri);
                // Other providers are copied under the URI's last path segment.
                String name = uri.getLastPathSegment();
                data = copyContentToFile(context, uri, name);
            }
        }
        if (data != null)
            return data;
        return Uri.decode(uri.getPath());
    }

    public static String getDirectoryForType(MimeType type) {
        String dirPath = RcsSettings.getInstance().getFileRootDirectory();
        // A null type returns the file root as configured, without normalizeDirectoryPath.
        if (type == null)
            return dirPath;
        // Images go to the photo root, videos to the video root, everything else to the file root.
        if (type.isImage())
            dirPath = RcsSettings.getInstance().getPhotoRootDirectory();
        else if (type.isVideo())
            dirPath = RcsSettings.getInstance().getVideoRootDirectory();

        return FilenameUtils.normalizeDirectoryPath(dirPath);
    }

    public static String getStickerAwareDirectory(MimeType type, String contentSubtype) {
        String path;

        // Sticker subtypes override the MIME type and always use the sticker root.
        if (!TextUtils.isEmpty(contentSubtype) &&
                StickerContent.isStickerSubtype(contentSubtype)) {
            path = RcsSettings.getInstance().getStickerRootDirectory();
            return FilenameUtils.normalizeDirectoryPath(path);
        } else {
            return getDirectoryForType(type);
        }
    }

    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null)
            return null;
        // Cuts at the last dot anywhere in the string, keeping directories: a/b.c gives a/b, and a
        // string without a dot comes back unchanged.
        int pos = path.lastIndexOf(".");
        if (pos == -1)
            return path;
        return path.substring(0, pos);
    }

    public static String[] getFilePathsFromIntent(Context context, Intent intent) {
        List<String> uriList = new ArrayList<>();
        // ClipData takes precedence over getData, so multi-item shares are handled first; each
        // item may trigger a copy in getFilePathFromUri.
        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri contentUri = clipData.getItemAt(i).getUri();
                String filePath = getFilePathFromUri(contentUri, context);
                // Only non-empty paths accepted by FileUtils2.isNonEmptyFile are kept, so the
                // array can be shorter than the item count or empty.
                if (!TextUtils.isEmpty(filePath) && FileUtils2.isNonEmptyFile(filePath)) {
                    uriList.add(filePath);
                }
            }
        } else {
            Uri contentUri = intent.getData();
            String filePath = getFilePathFromUri(contentUri, context);
            if (!TextUtils.isEmpty(filePath) && FileUtils2.isNonEmptyFile(filePath)) {
                uriList.add(filePath);
            }
        }
        return uriList.toArray(new String[uriList.size()]);
    }

    public static String getNewAmrAudioFilePath() {
        // Same timestamped naming as the m4a path, but with the amr extension.
        return FilenameUtils.normalizeDirectoryPath(RcsSettings.getInstance().getFileRootDirectory()) + String.format("audio_%s.amr", DATE_FORMAT.format(new Date()));
    }

    /**
     * Formatting bytes in operative other size
     *
     * @param size size in bytes
     * @return Result formatting size
     */
    private static String formatBytes(long size) {
        // Negative sizes are reported as 0 Bytes.
        if (size < 0)
            size = 0;
        // String with declared size
        StringBuffer buffer = new StringBuffer();
        if (size < 1024) {
            buffer.append(size).append(" Bytes");
        } else if (size < 1048576) {
            // Whole kilobytes, rounded by String.format: 2048 gives 2 kB; megabytes and gigabytes
            // keep one decimal, e.g. 1572864 gives 1.5 MB, with the decimal separator of the
            // default locale.
            buffer.append(String.format("%.0f kB", (float)size / 1024.0F));
        } else if (size < 1073741824) {
            buffer.append(String.format("%.1f MB", ((float)size / 1024.0F) / 1024.0F));
        } else {
            buffer.append(String.format("%.1f GB", ((float)size / 1024.0F) / 1024.0F / 1024.0F));
        }
        return buffer.toString();
    }

    public static String queryDisplayName(Context context, Uri sharedUri) {
        Cursor cursor = null;
        try {
            // Consulta el cursor para obtener el nombre del archivo
            cursor = context.getContentResolver().query(sharedUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return cursor.getString(displayNameIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getFileSizeString(File file) {
        long bytes = 0;
        // A missing file is reported as 0 Bytes.
        if (file.exists()) {
            bytes = file.length();
        }

        return formatBytes(bytes);
    }

    @NonNull
    public static String getFileExtension(@Nullable String filename) {
        String result = "";
        if (!TextUtils.isEmpty(filename)) {
            // Takes the text after the last dot and cuts any query or percent-encoded tail:
            // photo.jpg?x=1 gives jpg, a.tar.gz gives gz, and a null, empty or dotless name gives
            // an empty string.
            int pos = filename.lastIndexOf(".");
            if (pos >= 0) {
                String internalResult = filename.substring(pos + 1);
                if (internalResult.contains("?"))
                    internalResult = internalResult.substring(0, internalResult.indexOf("?"));
                if (internalResult.contains("%"))
                    internalResult = internalResult.substring(0, internalResult.indexOf("%"));
                result = internalResult;
            }
        }
        return result;
    }

    public static String getFileNameFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        // Everything after the last slash; with no slash lastIndexOf returns -1, so the whole
        // string is returned.
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

}
