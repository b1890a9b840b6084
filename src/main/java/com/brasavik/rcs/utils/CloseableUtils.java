package com.brasavik.rcs.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, cursors and descriptors without throwing
 */
public class CloseableUtils {

    /**
     * Closes the object; null is ignored and a failure to close is dropped
     *
     * @param closeable Object to close
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing left to do with a stream that fails to close
        }
    }
}
