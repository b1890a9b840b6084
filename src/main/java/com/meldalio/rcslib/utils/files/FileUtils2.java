/*
 * Static helpers that move data between files, streams and in-memory values: byte arrays and
 * Java-serialized objects are written under a directory created on demand and read back by path,
 * Android URIs are opened either from the app's assets or through the content resolver, and small
 * checks test or delete files by path. Failures in the file writers and readers are logged through
 * Timber and turn into a null result or silent return, while openUriStream and copyStream pass
 * IOException to the caller. Each writer and reader closes its streams through closeQuietly in a
 * finally block.
 */
package com.meldalio.rcslib.utils.files;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public final class FileUtils2 {

    /**
     * Saves byte array to file system
     *
     * @param dirPath to the directory
     * @param filename to be saved
     * @param buffer data to persist
     * @return file instance
     */
    public static File saveBytes(String dirPath, String filename, byte[] buffer) {
        File rFile = null;
        // An empty path or name, or a null or zero-length buffer, skips writing, and the method
        // returns null.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(filename) || buffer == null || buffer.length == 0) {
            Timber.w("Unable to save '%1$s' to '%2$s'", filename, dirPath);
        } else {
            File dir = new File(dirPath);
            // Missing parent directories are created so the FileOutputStream below can open the
            // file; if they cannot be created, opening fails with FileNotFoundException, which is
            // only logged.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // rFile is assigned before writing, so the caller receives this File even when the
            // write below fails; isNonEmptyFile can check whether data reached disk.
            rFile = new File(dirPath, filename);
            FileOutputStream os = null;
            ByteArrayOutputStream bos = null;
            try {
                // Opening a FileOutputStream truncates any existing file of that name.
                os = new FileOutputStream(rFile);
                bos = new ByteArrayOutputStream(buffer.length);
                bos.write(buffer);
                bos.writeTo(os);
                // Closing a ByteArrayOutputStream has no effect; the file stream is closed in the
                // finally block.
                bos.close();
            } catch (final FileNotFoundException e) {
                Timber.w("Unable to write object. File not found.");
            } catch (final IOException e) {
                Timber.w("Unable to write object. Error writing to stream.");
            } finally {
                closeQuietly(bos);
                closeQuietly(os);
            }
        }
        return rFile;
    }

    public static InputStream openUriStream(Uri data, Context context) throws IOException {
        InputStream rStream = null;
        // Returns null for a null URI, one without path segments, or one with the android.resource
        // scheme.
        if (data != null && data.getPathSegments().size() != 0
                && !ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.getScheme())) {
            List<String> pathSegments = data.getPathSegments();
            if (data.getPathSegments().size() != 1
                    && "android_asset".equals(data.getPathSegments().get(0))) {
                StringBuilder sb = new StringBuilder();
                Iterator<String> iterator = pathSegments.iterator();
                while (iterator.hasNext()) {
                    String pathSegment = iterator.next();
                    if (!"android_asset".equals(pathSegment)) {
                        sb.append(pathSegment);
                        if (iterator.hasNext()) {
                            sb.append('/');
                        }
                    }
                }
                rStream = context.getAssets().open(sb.toString());
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                // File and content URIs land here; ContentResolver.openInputStream throws
                // FileNotFoundException when the target cannot be opened. The caller owns and must
                // close the returned stream.
                rStream = contentResolver.openInputStream(data);
            }
        }

        return rStream;
    }

    /**
     * Null is accepted because a stream may never have been opened, and an IOException from close
     * is swallowed so cleanup in a finally block cannot replace the outcome already logged.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    /**
     * copies the file in input stream to output stream
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here,
        // so the caller keeps ownership of both.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /*
     * saves a serializable object on the disk for persistence and future retrieval
     */
    public static void saveObject(String dirPath, String fileName, Object object) {
        File f;
        // The object must be Serializable; otherwise writeObject throws NotSerializableException,
        // an IOException that is logged below, after the stream header has already been written to
        // the file.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName) || (object == null)) {
            Timber.w("Unable to save '%1$s' to '%2$s'", fileName, dirPath);
        } else {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            f = new File(dirPath, fileName);
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(f);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                oos.close();
            } catch (final FileNotFoundException e) {
                Timber.w("Unable to write object. File not found.");
            } catch (final IOException e) {
                Timber.w("Unable to write object. Error writing to stream.");
            } finally {
                closeQuietly(oos);
                // Closing oos also closes fos, so this second close is a no-op.
                closeQuietly(fos);
            }
        }
    }

    public static boolean isNonEmptyFile(File file) {
        // A missing file or one of zero length counts as empty.
        if (file == null || !file.exists() || file.length() <= 0) {
            return false;
        }
        return true;
    }

    public static boolean isNonEmptyFile(String file) {
        if (file == null) {
            return false;
        }
        return isNonEmptyFile(new File(file));
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            // Returns true only when an existing path was removed; File.delete fails on a
            // non-empty directory.
            return file.delete();
        }
        return false;
    }

    /*
     * retrieves object from persistence previously saved
     */
    public static Object loadObject(String object) {
        File f;
        Object objReturned = null;
        // The argument is a full file path, such as saveObject's dirPath joined with fileName;
        // null comes back when it is empty, the file is missing or reading fails, and the caller
        // must cast the result.
        if (TextUtils.isEmpty(object)) {
            return objReturned;
        }
        f = new File(object);
        if (f.exists()) {
            FileInputStream fos = null;
            ObjectInputStream ois = null;
            try {
                fos = new FileInputStream(f);
                ois = new ObjectInputStream(fos);
                objReturned = ois.readObject();
            } catch (final FileNotFoundException e) {
                Timber.w("Unable to read object. File not found.");
            } catch (final StreamCorruptedException e) {
                Timber.w("Unable to read object. Error reading the file.");
            } catch (final IOException e) {
                Timber.w("Unable to read object. Error reading the file.");
            } catch (final ClassNotFoundException e) {
                Timber.w("Unable to read object. Class mismatch.");
            } finally {
                closeQuietly(ois);
                closeQuietly(fos);
            }
        }
        return objReturned;
    }

    /*
     * Reads file into byte[]
     */
    public static byte[] readBytes(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Returns null for an empty path, a missing file or any exception, while an existing empty
        // file yields a zero-length array.
        byte[] readBytes = null;
        File f = new File(path);
        if (f.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream bos = null;
            int length;
            try {
                byte buffer[] = new byte[1024];
                in = new FileInputStream(f);
                bos = new ByteArrayOutputStream();
                // The whole file is buffered in memory before toByteArray copies it out.
                while ((length = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
                readBytes = bos.toByteArray();
            } catch (final Exception e) {
                Timber.w("Unable to read file as byte array: " + e.getMessage());
            } finally {
                closeQuietly(in);
                closeQuietly(bos);
            }
        }
        return readBytes;
    }
}
