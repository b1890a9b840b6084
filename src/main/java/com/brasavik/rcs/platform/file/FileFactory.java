package com.brasavik.rcs.platform.file;

import java.io.File;
import java.io.IOException;

/**
 * File factory: opens and describes the files the core sends and receives
 */
public abstract class FileFactory {

    /**
     * Current platform factory
     */
    private static FileFactory factory = null;

    /**
     * Loads the platform factory
     *
     * @param f Factory
     */
    public static void loadFactory(FileFactory f) {
        factory = f;
    }

    /**
     * Returns the current factory
     *
     * @return Factory or null before the platform is loaded
     */
    public static FileFactory getFactory() {
        return factory;
    }

    /**
     * Returns the description of a file
     *
     * @param url File URL or path
     * @return Description
     * @throws IOException when the file cannot be read
     */
    public abstract FileDescription getFileDescription(String url) throws IOException;

    /**
     * Makes a new file visible to the media storage
     *
     * @param url File URL or path
     */
    public abstract void updateMediaStorage(String url);

    /**
     * Creates a directory and its parents if they don't exist
     *
     * @param path Directory path
     * @return true when the directory exists afterwards
     */
    public static boolean createDirectory(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
