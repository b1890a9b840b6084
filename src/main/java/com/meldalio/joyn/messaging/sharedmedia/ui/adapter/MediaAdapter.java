/*
 * Feeds a RecyclerView where each position is an array of items. A one-element array flagged as a
 * header shows a date label; any other array is a grid row of up to spanCount tiles. Rows arrive
 * in pages through setItems, and binding a position past a threshold calls the listener so the
 * owner can supply the next page. Labels that are slow to produce (durations, addresses, dates)
 * start as null text and are filled by background tasks or callbacks, which then request a rebind.
 * Clicking a tile opens a map, a file path or a file viewer.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaRow;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaViewHolder;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    final Context context;
    /**
     * Set when setItems receives a list and cleared after the listener fires, so each page
     * triggers at most one listener call.
     */
    protected boolean loaded;
    private ItemsChangedListener listener;
    /**
     * A null slot inside a tile row marks where its filled tiles end.
     */
    private final ArrayList<MediaItem[]> items;
    /**
     * Fixed at 3. It sets the tile count per row and is the divisor in the preload threshold.
     */
    private int spanCount;
    /**
     * Stays false until the first non-empty page arrives; before that, getLastRow returns null.
     */
    private boolean initialized;
    private boolean compactHeaders;

    public MediaAdapter(Context context, ItemsChangedListener l, boolean compactHeaders) {
        this.initialized = false;
        this.context = context;
        this.items = new ArrayList();
        this.listener = l;
        this.spanCount = 3;
        this.compactHeaders = compactHeaders;
    }

    /**
     * Leaves loaded and initialized unchanged, and sends no notification when there were no rows.
     */
    public final void clear() {
        int count = this.items.size();
        if (count > 0) {
            this.items.clear();
            this.notifyItemRangeRemoved(0, count);
        }

    }

    /**
     * A null list changes nothing. An empty list only sets loaded. The first non-empty list
     * discards any rows that were present before it.
     */
    public final void setItems(List<MediaAdapter.MediaItem[]> list) {
        if (null != list) {
            this.loaded = true;
            if (!list.isEmpty()) {
                if (!this.initialized) {
                    this.initialized = true;
                    int oldSize = this.items.size();
                    this.items.clear();
                    this.notifyItemRangeRemoved(0, oldSize);
                }

                // the last row may be incomplete, so it is replaced by the new rows
                int itemCount = this.items.size();
                // The last row may be replaced by a fuller version in the new list. For example,
                // with 5 rows and a list of 4, row 4 is removed, 4 rows are appended (8 in all),
                // and 4 rows are signalled inserted from index 4.
                if (itemCount > 0) {
                    this.items.remove(this.items.size() - 1);
                    // This notifies at the new size, which is the index the removed last row
                    // occupied.
                    this.notifyItemRemoved(this.items.size());
                }

                this.items.addAll(list);
                this.notifyItemRangeInserted(itemCount > 0 ? itemCount - 1 : 0, list.size());
            }
        }

    }

    public final MediaItem[] getLastRow() {
        // Returns the row that the next setItems call will drop. It returns null while the adapter
        // is empty or before the first non-empty page.
        return !this.items.isEmpty() && this.initialized ? this.items.get(this.items.size() - 1) : null;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    // view type 1 is a header row, 0 a row of media items
    @Override
    public final int getItemViewType(int position) {
        MediaItem[] itemArray = this.items.get(position);
        // A one-tile media row is still type 0; only a flagged single item is a header.
        return itemArray.length == 1 && itemArray[0] != null && itemArray[0].header ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ShareMediaViewHolder holder = (ShareMediaViewHolder) viewHolder;
        MediaItem[] mediaItems = this.items.get(position);
        if (this.getItemViewType(position) != 1) {
            ShareMediaRow row = (ShareMediaRow) holder.itemView;
            // The tag records the position this view last showed. When the view is reused for
            // another position, its old tiles are cleared first; a rebind at the same position
            // skips the clear.
            Integer lastPos = (Integer) row.getTag(R.id.item_position_tag);
            if (lastPos != null && lastPos != position) {
                row.clearItems();
            }

            row.setTag(R.id.item_position_tag, position);

            for (final MediaItem mediaItem : mediaItems) {
                if (null == mediaItem) {
                    // A null slot means the row is short, for example 2 items in a 3-wide row. The
                    // remaining tiles are hidden and the loop stops.
                    row.hideRemaining();
                    break;
                }

                View view;
                if (mediaItem.mimeType.isImage()) {
                    // An image with a content path loads from that path; otherwise it loads from
                    // its File.
                    if (null != mediaItem.content) {
                        view = row.addImageUrl(mediaItem.content, mediaItem.thumbnail, this);
                    } else {
                        view = row.addImageFile(mediaItem.file, mediaItem.thumbnail, this);
                    }
                } else if (mediaItem.mimeType.isVideo()) {
                    view = row.addVideo(mediaItem.content, mediaItem.subText, mediaItem.thumbnail, mediaItem.text, this);
                    // The duration is loaded only while text is unset. The task fills text (empty
                    // when no duration is found) and rebinds the row, so later binds do not start
                    // it again.
                    if (null == mediaItem.text) {
                        new DurationTask(this, mediaItem, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                } else if (mediaItem.mimeType.isGeoloc()) {
                    view = row.addLocation(mediaItem.text, this.context.getString(R.string.location), this);
                    // Each bind with null text starts a new lookup. A lookup that fails or finds
                    // no components leaves text null, so lookups repeat on later binds.
                    if (null == mediaItem.text) {
                        LocationUtils.doLocationAddressLookupAsync(mediaItem.location, new AddressCallback(this, mediaItem, holder));
                    }
                } else if (mediaItem.mimeType.isAudio()) {
                    view = row.addAudio(mediaItem.text, mediaItem.subText, this);
                    if (null == mediaItem.text) {
                        // Audio tiles get a duration label as well, produced by SizeLabelTask.
                        new SizeLabelTask(this, mediaItem, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                } else {
                    // For other files, the labels are computed once on the main thread. Text comes
                    // from the file name without its extension, and subText is the upper-cased
                    // extension, or empty when the extension is blank.
                    if (null == mediaItem.text) {
                        mediaItem.text = FilePathUtils.getFileNameFromPath(mediaItem.content);
                        mediaItem.text = FilePathUtils.getFileNameWithoutExtension(mediaItem.text);
                        mediaItem.subText = FilePathUtils.getFileExtension(mediaItem.content);
                        mediaItem.subText = !StringUtils2.isBlank(mediaItem.subText) ? mediaItem.subText.toUpperCase() : "";
                    }

                    view = row.addFile(mediaItem.text, mediaItem.subText, this);
                }

                // onClick reads the item back from this tag.
                view.setTag(R.id.item_click_content_tag, mediaItem);
            }
        } else {
            final MediaItem mediaItem = mediaItems[0];
            ((TextView) holder.itemView).setText(mediaItem.text);
            if (null == mediaItem.text) {
                new DateLabelTask(this, mediaItem, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        }

        // Binding past a third of the rows asks for more. For example, with 30 rows any position
        // above 10 triggers it, because the division rounds down.
        boolean preload = this.loaded && position > this.getItemCount() / this.spanCount;
        if (preload) {
            if (null != this.listener) {
                this.listener.onChanged();
            }

            // Cleared so the listener stays quiet until setItems delivers another page.
            this.loaded = false;
        }

    }

    @Override
    public final void onClick(View v) {
        MediaItem item = (MediaItem) v.getTag(R.id.item_click_content_tag);
        if (item != null) {
            // A location tile with coordinates opens a map. Otherwise a content path is preferred
            // over the File.
            if (item.mimeType.isGeoloc() && item.location != null) {
                IntentLauncher.openMap(this.context, item.location.getLatitude(), item.location.getLongitude(), null);
            } else if (item.content != null) {
                IntentLauncher.openFilePath(this.context, item.content, false);
            } else {
                IntentLauncher.openFileViewer(this.context, item.file);
            }
        }

    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types get full width and wrap their height.
        ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ShareMediaViewHolder holder;
        if (viewType == 1) {
            holder = ShareMediaViewHolder.createHeader(parent.getContext(), this.compactHeaders);
        } else {
            holder = ShareMediaViewHolder.createRow(parent.getContext(), this.spanCount);
        }

        holder.itemView.setLayoutParams(lp);
        return holder;
    }

    /**
     * Mutable display record for one tile or header. Text and subText serve as cached labels, and
     * null text means the label still has to be produced.
     */
    public static final class MediaItem {
        public boolean header;
        public long timestamp;
        public String content;
        public String text;
        public String subText;
        public MimeType mimeType;
        public Location location;
        public File file;
        public byte[] thumbnail;

        public MediaItem() {
            this.header = false;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (null != o && this.getClass() == o.getClass()) {
                MediaItem mediaItem = (MediaItem) o;
                if (this.header != mediaItem.header) {
                    return false;
                } else if (this.timestamp != mediaItem.timestamp) {
                    return false;
                } else {
                    if (null != this.content) {
                        if (!this.content.equals(mediaItem.content)) {
                            return false;
                        }
                    } else if (null != mediaItem.content) {
                        return false;
                    }

                    if (null != this.mimeType) {
                        if (!this.mimeType.equals(mediaItem.mimeType)) {
                            return false;
                        }
                    } else if (null != mediaItem.mimeType) {
                        return false;
                    }

                    if (null != this.location) {
                        return this.location.equals(mediaItem.location);
                    } else {
                        return null == mediaItem.location;
                    }
                }
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            // Uses the same fields as equals, so equal items give equal hashes.
            int result = this.header ? 1 : 0;
            result = 31 * result + (this.content != null ? this.content.hashCode() : 0);
            result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
            result = 31 * result + (this.location != null ? this.location.hashCode() : 0);
            // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves.
            result = 31 * result + (int) (this.timestamp ^ this.timestamp >>> 32);
            return result;
        }

        @Override
        public final String toString() {
            return "Item [isHeader: " + this.header + "; content: " + this.content + "; text: " + this.text + "; subText: " + this.subText + "; mimeType: " + this.mimeType + "; location: " + this.location + "; hasThumbail: " + (this.thumbnail != null);
        }
    }

    public interface ItemsChangedListener {
        /**
         * Called from onBindViewHolder once a bound position passes the preload threshold.
         */
        void onChanged();
    }
}
