/*
 * Click handler for a held call's end button: it asks the adapter's controller service to hang up
 * the call captured when the listener was created, identified by its id.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.calls.PhoneCall;

final class CallsOnHoldEndListener implements View.OnClickListener {
    final CallsOnHoldFragment.CallsAdapter adapter;
    final PhoneCall call;

    CallsOnHoldEndListener(CallsOnHoldFragment.CallsAdapter adapter, PhoneCall call) {
        this.adapter = adapter;
        this.call = call;
    }

    @Override
    public final void onClick(View view) {
        adapter.callsController.getService().hangupCall(call.getId());
    }
}
