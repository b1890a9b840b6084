package com.brasavik.rcs.platform.file;

import android.content.Intent;
import android.net.Uri;

import com.brasavik.rcs.platform.AndroidFactory;

import java.io.File;
import java.io.IOException;

/**
 * Android file factory
 */
public class AndroidFileFactory extends FileFactory {

    /**
     * Turns a file URL ("file://...") or a plain path into a file
     */
    private static File toFile(String url) {
        if (url != null && url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        return new File(url);
    }

    @Override
    public FileDescription getFileDescription(String url) throws IOException {
        File file = toFile(url);
        if (!file.exists()) {
            throw new IOException("File not found: " + url);
        }
        return new FileDescription(file.getName(), file.isDirectory() ? -1 : file.length());
    }

    /**
     * Asks the media scanner to scan the file or folder
     */
    @Override
    public void updateMediaStorage(String url) {
        String uri = url.startsWith("file://") ? url : Uri.fromFile(new File(url)).toString();
        AndroidFactory.getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
    }
}
