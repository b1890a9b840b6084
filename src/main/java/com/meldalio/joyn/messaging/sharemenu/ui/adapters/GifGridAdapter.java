/*
 * Shows GifItems in a RecyclerView grid, loading each URL with Glide. Binding sizes the image view
 * to the item's height, hides it and shows the progress bar. GifLoadListener reverses that when
 * the image is ready, and GifImageTarget puts the drawable into the view.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.GifItem;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;

public final class GifGridAdapter extends RecyclerView.Adapter {

    private List<GifItem> items;

    private Context context;

    /**
     * The list is kept by reference, so later changes to it show up only after the caller notifies
     * the adapter.
     */
    public GifGridAdapter(final List<GifItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        GifItem gif = items.get(position);

        // Sets the height before the load so the cell keeps its size while the GIF downloads;
        // layout params read the value as pixels.
        viewHolder.gifImageView.getLayoutParams().height = gif.getHeight();
        ViewUtils.setVisibilityIfChanged(viewHolder.gifImageView, View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(viewHolder.gifProgressBar, View.VISIBLE);

        com.bumptech.glide.Glide.with(context)
                .load(gif.getUrl())
                .listener(new GifLoadListener(this, viewHolder))
                .into(new GifImageTarget(this, viewHolder.gifImageView));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_list_item, parent, false);

        // Glide in onBindViewHolder uses this context; RecyclerView creates a holder before
        // binding it, so the field is set by then.
        this.context = parent.getContext();

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.gif_list_item_image)
        ImageView gifImageView;

        @BindView(R.id.gif_list_item_progress_bar)
        ProgressBar gifProgressBar;

        public ViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


}
