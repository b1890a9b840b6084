/*
 * SortedList callback for the held-calls adapter: it orders calls by connect time and forwards
 * each list change to the matching RecyclerView range notification so rows update in place.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.v7.util.SortedList;

import com.meldalio.rcslib.calls.PhoneCall;

final class CallsOnHoldSortedListCallback extends SortedList.Callback {
    final CallsOnHoldFragment.CallsAdapter adapter;

    CallsOnHoldSortedListCallback(CallsOnHoldFragment.CallsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PhoneCall left = (PhoneCall) o1;
        PhoneCall right = (PhoneCall) o2;
        if (left.equals(right)) {
            return 0;
        }
        // Earlier connect time sorts first, e.g. 1000 against 2000 gives -1. Equal times also give
        // -1, so two distinct calls never compare as 0.
        return left.getCall().getDetails().getConnectTimeMillis() <= right.getCall().getDetails().getConnectTimeMillis() ? -1 : 1;
    }

    @Override
    public final void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public final void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        // Always false, so SortedList reports every re-added call with a matching id as changed,
        // and its row is rebound.
        return false;
    }

    @Override
    public final boolean areItemsTheSame(Object item1, Object item2) {
        PhoneCall call1 = (PhoneCall) item1;
        PhoneCall call2 = (PhoneCall) item2;
        // Identity is the call id, not object equality.
        return call1.getId().equals(call2.getId());
    }
}
