/*
 * Feeds a RecyclerView with image thumbnails from a list of (Uri, aspect ratio) pairs. setItems
 * replaces the list, and StaggeredSizeCalculator reads the ratios back through getItemRatio and
 * returns each cell size. onBindViewHolder uses that size for the Glide request and the image
 * view, so setLayoutCallback must be called before any bind. Attach and detach callbacks keep a
 * count of on-screen holders and clear the Glide load of each detached view.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.list.SelectionChecker;
import com.meldalio.joyn.common.ui.widget.list.staggered.ItemSize;
import com.meldalio.joyn.common.ui.widget.list.staggered.StaggeredSizeCalculator;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;

/**
 * RecyclerView adapter for thumbnails of gallery images.
 * 
 */
public class GalleryFragmentAdapter extends RecyclerView.Adapter<GalleryItemViewHolder>
        implements StaggeredSizeCalculator.RatioProvider {

    /**
     * Pixel inset taken from each side of a cell, converted from 2.5 dp.
     */
    private final int spacing;
    private final com.bumptech.glide.RequestManager imageLoader;

    /**
     * Raised on each attach and lowered on each detach, so it tracks the holders currently in the
     * window.
     */
    private int attachedCount = 0;
    private StaggeredSizeCalculator layoutCallback;
    private List<Pair<Uri, Double>> items;
    private SelectionChecker selectionListener;

    /**
     * Initializes empty adapter.
     */
    public GalleryFragmentAdapter(Context context) {
        // Stable ids come from getItemId, which hashes the item pair.
        setHasStableIds(true);
        spacing = ViewUtils.dpToPx(context, 2.5f);
        imageLoader = com.bumptech.glide.Glide.with(context);
    }

    /**
     * Returns number of items attached to UI.
     */
    public final int getAttachedCount() {
        return attachedCount;
    }

    public final Uri getItemUri(int position) {
        if (items != null) {
            return items.get(position).first;
        }
        return null;
    }

    public final void setSelectionListener(@Nullable SelectionChecker selectionListener) {
        this.selectionListener = selectionListener;
    }

    public final void setLayoutCallback(StaggeredSizeCalculator layoutCallback) {
        this.layoutCallback = layoutCallback;
    }

    /**
     * Replaces items list.
     */
    public final void setItems(List<Pair<Uri, Double>> items) {
        // A null list is ignored and the previous list stays in place.
        if (items == null) return;
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public final double getItemRatio(int position) {
        // Positions at or past the end fall back to a square 1.0 ratio instead of reading the
        // list.
        if (position >= getItemCount()) {
            // position beyond the list: return the default ratio
            return 1.0;
        }
        return items.get(position).second;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // A Pair hash combines the Uri and the ratio, so equal pairs share an id.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final GalleryItemViewHolder holder, int position) {
        ItemSize layout = layoutCallback.getItemSize(position);
        MimeType mimeType = MimeType.fromUrl(items.get(position).first.getPath());

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .override(layout.getWidth(), layout.getHeight())
                .dontAnimate()
                .placeholder(R.color.grey);

        com.bumptech.glide.RequestBuilder requestBuilder;
        com.bumptech.glide.request.target.ImageViewTarget target;

        // The type comes from MimeType.fromUrl on the path: GIFs load through asGif into a
        // GifViewTarget, and everything else loads as a drawable.
        if (mimeType.isGif()) {
            requestBuilder = imageLoader.asGif().load(items.get(position).first.getPath()).apply(options);
            target = new GifViewTarget(this, holder.imageView, holder);
        } else {
            requestBuilder = imageLoader.load(items.get(position).first.getPath()).apply(options);
            target = new DrawableViewTarget(this, holder.imageView, holder);
        }

        requestBuilder.into(target);

        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        // The image shrinks by spacing on both sides, floored at 0. For example, with 5 px spacing
        // a 200 x 150 cell gives a 190 x 140 image. This changes the image view's own params, and
        // the overlay gets a copy of the same size.
        lp.width = Math.max(0, layout.getWidth() - spacing * 2);
        lp.height = Math.max(0, layout.getHeight() - spacing * 2);
        holder.overlay.setLayoutParams(new FrameLayout.LayoutParams(lp));

        // Without a selection listener, every item is shown unselected.
        if (selectionListener != null && selectionListener.isSelected(position)) {
            holder.overlay.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.itemView.setTag(R.id.item_position_tag, position);
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(GalleryItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ++attachedCount;
    }


    @Override
    public void onViewDetachedFromWindow(GalleryItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any pending Glide load for this view, so a recycled view does not receive an old
        // image.
        imageLoader.clear(holder.imageView);
        --attachedCount;
    }
}
