/*
 * Routes long presses on a history row's root view to the holder's onLongClick, which always
 * returns true, so the long press is consumed and no regular click follows.
 */
package com.meldalio.joyn.ipcall.ui.widget;

import android.view.View;

final class ItemViewHolderLongClickListener implements View.OnLongClickListener
{
    final VideoCallHistoryAdapter$ItemViewHolder_ViewBinding binding;
    final VideoCallHistoryAdapter.ItemViewHolder holder;

    ItemViewHolderLongClickListener(final VideoCallHistoryAdapter$ItemViewHolder_ViewBinding binding, final VideoCallHistoryAdapter.ItemViewHolder holder)
    {
        this.binding = binding;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        return holder.onLongClick();
    }
}
