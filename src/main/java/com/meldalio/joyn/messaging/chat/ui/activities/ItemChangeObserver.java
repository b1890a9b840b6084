/*
 * Redraws one fixed adapter position whenever its LiveData changes, ignoring the new value. The
 * position is captured at construction, so later shifts in the list are not followed.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;

final class ItemChangeObserver<T> implements Observer {
    final int position;
    final GroupChatDetailsActivity.SharedMediaAdapter adapter;

    ItemChangeObserver(int position, GroupChatDetailsActivity.SharedMediaAdapter adapterDeprecated) {
        super();
        this.position = position;
        this.adapter = adapterDeprecated;
    }

    @Override
    public final void onChanged(Object t) {
        this.adapter.notifyItemChanged(this.position);
    }
}
