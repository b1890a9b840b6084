package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.calls.PhoneCall;

final class CallsOnHoldMergeListener implements View.OnClickListener {
    final CallsOnHoldFragment.CallsAdapter adapter;
    final PhoneCall call;

    CallsOnHoldMergeListener(CallsOnHoldFragment.CallsAdapter adapter, PhoneCall call) {
        this.adapter = adapter;
        this.call = call;
    }

    @Override
    public final void onClick(View view) {
        // Merges the call captured when the row was bound, by its id, into a conference.
        adapter.callsController.getService().mergeConference(call.getId());
    }
}
