/*
 * SortedList callback for the conference adapter: it sorts participants by connect time and relays
 * list changes to the adapter's range notifications.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.v7.util.SortedList;

import com.meldalio.rcslib.calls.PhoneCall;

final class ConferenceCallSortedListCallback extends SortedList.Callback {
    final ConferenceCallFragment.ConferenceCallAdapter adapter;

    ConferenceCallSortedListCallback(ConferenceCallFragment.ConferenceCallAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PhoneCall cThis = (PhoneCall) o1;
        PhoneCall cOther = (PhoneCall) o2;
        if (cThis.equals(cOther)) {
            return 0;
        }
        // Same ordering as the held-calls list: the earlier connect time comes first, and equal
        // times give -1 rather than 0 unless the objects are equal.
        return cThis.getCall().getDetails().getConnectTimeMillis() <= cOther.getCall()
                .getDetails().getConnectTimeMillis() ? -1 : 1;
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
        PhoneCall call = (PhoneCall) oldItem;
        PhoneCall callCompare = (PhoneCall) newItem;
        // Compares ids exactly as areItemsTheSame does, so a call re-added with the same id counts
        // as unchanged and onChanged is not fired for it.
        return call.getId().equals(callCompare.getId());
    }

    @Override
    public final boolean areItemsTheSame(Object item1, Object item2) {
        PhoneCall call = (PhoneCall) item1;
        PhoneCall callCompare = (PhoneCall) item2;
        // Two entries are the same item when their call ids match.
        return call.getId().equals(callCompare.getId());
    }
}
