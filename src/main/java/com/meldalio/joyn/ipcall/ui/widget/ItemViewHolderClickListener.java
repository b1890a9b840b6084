/*
 * Routes debounced clicks on a history row's root view to the holder's onClick, which toggles
 * selection in selection mode and otherwise reports the contact to the item listener.
 */
package com.meldalio.joyn.ipcall.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemViewHolderClickListener extends DebouncingOnClickListener
{
    final VideoCallHistoryAdapter$ItemViewHolder_ViewBinding binding;
    final VideoCallHistoryAdapter.ItemViewHolder holder;

    ItemViewHolderClickListener(final VideoCallHistoryAdapter$ItemViewHolder_ViewBinding binding, final VideoCallHistoryAdapter.ItemViewHolder holder)
    {
        this.binding = binding;
        this.holder = holder;
    }

    @Override
    public final void doClick(View view)
    {
        holder.onClick();
    }
}
