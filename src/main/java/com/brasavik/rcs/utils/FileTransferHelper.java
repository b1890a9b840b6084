package com.brasavik.rcs.utils;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * File transfer size limits of the settings, in KB there
 */
public class FileTransferHelper {

    /**
     * Does a size pass a limit in KB; a limit of 0 or less means no limit
     */
    private static boolean exceeds(long size, int maxSizeKb) {
        return maxSizeKb > 0 && size > maxSizeKb * 1024L;
    }

    /**
     * Files received
     */
    public static class Incoming {
        /**
         * Is the file too large to be received. Without a limit of its own for incoming files, the
         * limit of the files sent applies.
         *
         * @param size Size in bytes
         * @return true when too large
         */
        public static boolean exceedsMaxSize(long size) {
            int max = RcsSettings.getInstance().getMaxFileTransferSizeIncoming();
            if (max <= 0) {
                max = RcsSettings.getInstance().getMaxFileTransferSize();
            }
            return exceeds(size, max);
        }
    }

    /**
     * Files sent
     */
    public static class Outgoing {
        /**
         * Is the file too large to be sent
         *
         * @param size Size in bytes
         * @return true when too large
         */
        public static boolean exceedsMaxSize(long size) {
            return exceeds(size, RcsSettings.getInstance().getMaxFileTransferSize());
        }
    }
}
