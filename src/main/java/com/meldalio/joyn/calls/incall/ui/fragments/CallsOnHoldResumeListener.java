package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.calls.PhoneCall;

final class CallsOnHoldResumeListener implements View.OnClickListener {
    final CallsOnHoldFragment.CallsAdapter adapter;
    final PhoneCall call;

    CallsOnHoldResumeListener(CallsOnHoldFragment.CallsAdapter adapter, PhoneCall call) {
        this.adapter = adapter;
        this.call = call;
    }

    @Override
    public final void onClick(View view) {
        // Resumes the call captured when the row was bound, by its id.
        adapter.callsController.getService().unholdCall(call.getId());
    }
}
