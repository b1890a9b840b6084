/*
 * Forwards a click on a grid cell to the adapter's listener with the emoji bound to the cell's
 * view holder.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.view.View;

final class EmojiItemClickListener implements View.OnClickListener {

    final EmojiGridAdapter.EmojiViewHolder viewHolder;
    final EmojiGridAdapter adapter;

    EmojiItemClickListener(EmojiGridAdapter.EmojiViewHolder viewHolder, EmojiGridAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        // The emoji is read at click time, so a rebound holder reports its current emoji.
        adapter.listener.onEmojiClick(viewHolder.emoji);
    }
}
