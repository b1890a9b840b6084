/*
 * Forwards a click on a profile row to the adapter's OnProfileItemClickListener along with the
 * bound item. The listener is looked up at click time, and nothing happens when the adapter has
 * none.
 */
package com.meldalio.joyn.contacts.profile;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    
    final ProfileAdapter adapter;
    final ProfileItem item;
    final int position;
    
    ItemClickListener(ProfileAdapter adapter, ProfileItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }
    
    @Override
    public final void onClick(View v) {
        final ProfileAdapter.OnProfileItemClickListener itemClickListener = adapter.getItemClickListener();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }
}
