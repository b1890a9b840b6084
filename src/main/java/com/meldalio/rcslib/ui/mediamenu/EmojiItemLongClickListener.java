/*
 * Forwards a long press on a grid cell to the adapter's listener with the bound emoji and the
 * cell's image view, which anchors the tones popup.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.view.View;

final class EmojiItemLongClickListener implements View.OnLongClickListener {

    final EmojiGridAdapter.EmojiViewHolder viewHolder;
    final EmojiGridAdapter adapter;

    EmojiItemLongClickListener(EmojiGridAdapter.EmojiViewHolder viewHolder, EmojiGridAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }


    @Override
    public boolean onLongClick(View v) {
        // The listener's result is returned unchanged; true consumes the long press.
        return adapter.listener.onEmojiLongClick(viewHolder.emoji, viewHolder.imageView);
    }
}
