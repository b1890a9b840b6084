/*
 * Computes a header row's date label off the main thread, stores it in the header item, and asks
 * the adapter to rebind that row.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.adapter;

import android.os.AsyncTask;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter.MediaItem;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaViewHolder;

final class DateLabelTask extends AsyncTask {
    final MediaAdapter adapter;
    final MediaItem item;
    final ShareMediaViewHolder holder;

    DateLabelTask(MediaAdapter adapter, MediaItem item, ShareMediaViewHolder holder) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        if (DateTimeUtils.isSameWeek(item.timestamp)) {
            // Within the current week the label is the localized word for today or the pattern
            // EEEE (the full day name). Older timestamps use the pattern MMMM (the month name).
            return DateTimeUtils.isToday(item.timestamp) ? adapter.context.getString(R.string.date_call_today) : DateTimeUtils.formatTime(item.timestamp, "EEEE");
        } else {
            return DateTimeUtils.formatTime(item.timestamp, "MMMM");
        }
    }

    @Override
    protected final void onPostExecute(Object date) {
        // Runs on the main thread. Once text is non-null, the adapter no longer starts this task
        // for the header.
        item.text = (String) date;
        adapter.notifyItemChanged(holder.getAdapterPosition());
    }
}
