/*
 * Reads a media file's duration in milliseconds from its metadata, formats milliseconds as MM:SS
 * or HH:MM:SS, and checks headset output through AudioManager. getFormattedDuration chains the
 * first two, so a missing or unreadable file shows as 00:00.
 */
package com.meldalio.rcslib.utils.media;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import com.meldalio.rcslib.utils.files.FileUtils2;

import timber.log.Timber;

public final class MediaUtils {

    /**
     * Returns 0 when the file is missing or empty, or when setting the source or parsing throws; a
     * null duration string makes Long.parseLong throw NumberFormatException, so it also gives 0.
     */
    public static long getDuration(String path) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (FileUtils2.isNonEmptyFile(path)) {

            try {

                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Long.parseLong(duration);

            } catch (RuntimeException rte) {

                Timber.e(rte, "Problem fetching duration for file " + path);
            } finally {

                // The retriever is released on both paths, success included, and a failure from
                // release is swallowed.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // do nothing
                }
            }
        } else {

            Timber.e("File %1$s does not exist", path);
        }

        return 0;
    }

    @NonNull
    public static String formatDuration(long durationMillis) {

        final long hour = 3600L;
        final long minute = 60L;

        // Integer division drops the milliseconds: 3725999 ms is 3725 s, that is 1 h, 2 min and 5
        // s, shown as 01:02:05.
        long durationRemaining = durationMillis / 1000;

        long hours = durationRemaining / hour;
        durationRemaining -= hours * hour;
        long minutes = durationRemaining / minute;
        durationRemaining -= minutes * minute;
        long seconds = durationRemaining;

        // The hours field appears only from one hour up; 3599 s shows as 59:59.
        if (hours == 0) {

            return String.format("%02d:%02d", minutes, seconds);
        } else {

            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Checks, if any headset is currently active.
     *
     * @return true, if either bluetooth or wired headset is currently connected.
     */
    public static boolean isHeadsetConnected(AudioManager audioManager) {

        // Any of Bluetooth A2DP, Bluetooth SCO or wired output counts; a null manager gives false.
        return audioManager != null &&
                (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn() || audioManager.isWiredHeadsetOn());
    }

    public static String getFormattedDuration(String path) {
        return formatDuration(getDuration(path));
    }
}
