/*
 * Holds the three views of one gallery cell, which ButterKnife looks up in the constructor; the
 * fields and constructor are protected so the adapter in this package can create the holder and
 * read the views.
 */
package com.meldalio.joyn.common.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;

public class GalleryItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.gallery_item_image)
    protected ImageView imageView;
    @BindView(R.id.gallery_item_overlay)
    protected View overlay;
    @BindView(R.id.gallery_item_selected_icon)
    protected ImageView selectedIcon;

    protected GalleryItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
