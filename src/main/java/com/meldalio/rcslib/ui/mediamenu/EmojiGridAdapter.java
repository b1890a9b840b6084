/*
 * Binds a list of MenuItem2 emoji entries to grid cells inflated from item_emoji, loading each
 * icon through Picasso with a URI built by EmojiRequestHandler. Each view holder gives its
 * container click and long-click listeners that get both the holder and this adapter, so taps can
 * reach the shared selection listener. setItems swaps the whole list and redraws every cell.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.rcslib.R;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;

import java.util.List;

final class EmojiGridAdapter extends RecyclerView.Adapter
{
	private List<MenuItem2> items;
	private Picasso picasso;
	EmojiSelectionListener listener;

	EmojiGridAdapter(List<MenuItem2> items, EmojiSelectionListener selectionListener, Picasso picasso)
	{
		this.items = items;
		this.listener = selectionListener;
		this.picasso = picasso;
	}

	final void setItems(List<MenuItem2> emojis)
	{
		this.items = emojis;
		notifyDataSetChanged();
	}

	@Override public final int getItemCount()
	{
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		((EmojiViewHolder) holder).bind(items.get(position));
	}

	@Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new EmojiViewHolder(
																														LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
	}

	interface EmojiSelectionListener
	{
		void onEmojiClick(MenuItem2 emojiItem);
		
		boolean onEmojiLongClick(MenuItem2 emojiItem, AppCompatImageView imageView);
	}

	final class EmojiViewHolder extends RecyclerView.ViewHolder
	{
		AppCompatImageView imageView;
		private View container;
		MenuItem2 emoji;

		public EmojiViewHolder(View itemView)
		{
			super(itemView);

			this.imageView = (AppCompatImageView) itemView.findViewById(R.id.iv_emoji);
			this.container = itemView.findViewById(R.id.fl_container);

			container.setOnClickListener(new EmojiItemClickListener(this, EmojiGridAdapter.this));
			container.setOnLongClickListener(new EmojiItemLongClickListener(this, EmojiGridAdapter.this));
		}

		final void bind(MenuItem2 emoji)
		{
			this.emoji = emoji;
			// A recycled holder may still have a pending load for its previous emoji; cancelling
			// it first keeps that load from finishing later and overwriting this icon.
			picasso.cancelRequest(imageView);
			picasso.load(EmojiRequestHandler.buildUri(emoji.getIconRes()))
																																							.into(imageView);
		}
	}
}
