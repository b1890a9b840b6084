/*
 * Computes a formatted duration for an audio item in the background. It then stores the duration
 * as the item's text and the upper-cased extension as subText, and asks the adapter to rebind the
 * row.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.adapter;

import android.os.AsyncTask;

import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter.MediaItem;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaViewHolder;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

final class SizeLabelTask extends AsyncTask {
    final MediaAdapter adapter;
    final MediaItem item;
    final ShareMediaViewHolder holder;

    SizeLabelTask(MediaAdapter adapter, MediaItem item, ShareMediaViewHolder holder) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return MediaUtils.formatDuration(MediaUtils.getDuration(item.content));
    }

    @Override
    protected final void onPostExecute(Object data) {
        // Unlike DurationTask, the result is stored as is. If the formatter returns null, text
        // stays null and the next bind starts this task again.
        item.text = (String) data;
        item.subText = FilePathUtils.getFileExtension(item.content);
        if (item.subText != null) {
            item.subText = item.subText.toUpperCase();
        }

        // The holder's position is read now, so the row it currently shows is the one refreshed.
        adapter.notifyItemChanged(holder.getAdapterPosition());
    }
}
