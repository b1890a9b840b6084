/*
 * Reads a video's length in the background with MediaMetadataRetriever. It then writes a formatted
 * duration and the file's upper-cased extension into the item, and asks the adapter to rebind the
 * row. Each failure path returns null from the background step, and the post step turns null into
 * an empty label.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.adapter;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter.MediaItem;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaViewHolder;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import timber.log.Timber;

final class DurationTask extends AsyncTask {
    final MediaAdapter adapter;
    final MediaItem item;
    final ShareMediaViewHolder holder;

    DurationTask(MediaAdapter adapter, MediaItem item, ShareMediaViewHolder holder) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(item.content);
            // 9 is the duration key
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // If the key is absent, extractMetadata returns null and parseLong throws
            // NumberFormatException. That exception is an IllegalArgumentException, so the first
            // catch handles it quietly.
            long durMillis = Long.parseLong(dur);
            return MediaUtils.formatDuration(durMillis);
        } catch (IllegalArgumentException ignore) {
        } catch (RuntimeException e) {
            // Other runtime failures while reading the source are only logged at debug level.
            Timber.d("Not possible retrieve metadata: %s", item.content);
        } finally {
            // Release runs on every path, and errors from it are swallowed so they cannot replace
            // the result.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Object duration) {
        // On any failure text is set to an empty string, so the row shows no duration and the
        // next bind does not start the task again.
        item.text = duration != null ? (String) duration : "";
        // The extension is upper-cased for display, so mp4 becomes MP4. A null extension stays
        // null.
        item.subText = FilePathUtils.getFileExtension(item.content);
        if (item.subText != null) {
            item.subText = item.subText.toUpperCase();
        }

        adapter.notifyItemChanged(holder.getAdapterPosition());
    }
}
