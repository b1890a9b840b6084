package com.brasavik.rcs.utils;

import java.io.File;
import java.io.IOException;

/**
 * File utility functions
 */
public class FileUtils {

    /**
     * Deletes a directory with all its content
     *
     * @param dir Directory
     * @throws IOException when a file or folder cannot be deleted
     */
    public static void deleteDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else if (!file.delete()) {
                    throw new IOException("Can't delete " + file);
                }
            }
        }
        if (dir.exists() && !dir.delete()) {
            throw new IOException("Can't delete " + dir);
        }
    }
}
