/*
 * Row click handler that passes the holder's layout position to the item listener, and does
 * nothing when no listener was supplied.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class CallsOnHoldViewHolderListener implements View.OnClickListener {
    final CallsOnHoldFragment.ViewHolder holder;
    final CallsOnHoldFragment.OnItemClickListener listener;

    CallsOnHoldViewHolderListener(CallsOnHoldFragment.ViewHolder holder, CallsOnHoldFragment.OnItemClickListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            // The position is read when the click happens, not when the row was bound.
            listener.onItemSelected(holder.getLayoutPosition());
        }
    }
}
