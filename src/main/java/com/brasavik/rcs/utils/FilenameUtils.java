package com.brasavik.rcs.utils;

import java.io.File;

/**
 * File name utility functions
 */
public class FilenameUtils {

    /**
     * Ends a directory path with the separator so a file name can be appended, e.g. "/a/b" gives
     * "/a/b/" and "/a/b/" stays as it is. Null gives null.
     */
    public static String normalizeDirectoryPath(String path) {
        if (path == null || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }
}
