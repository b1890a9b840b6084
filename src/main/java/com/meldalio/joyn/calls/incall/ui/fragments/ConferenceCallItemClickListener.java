/*
 * Click handler for a conference row: it asks the adapter's call commander service to take the
 * bound call off hold, identified by its id.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.rcslib.calls.PhoneCall;

final class ConferenceCallItemClickListener implements View.OnClickListener {
    final ConferenceCallFragment.ConferenceCallAdapter adapter;
    final PhoneCall call;

    ConferenceCallItemClickListener(ConferenceCallFragment.ConferenceCallAdapter adapter, PhoneCall call) {
        this.adapter = adapter;
        this.call = call;
    }

    @Override
    public final void onClick(View v) {
        adapter.callCommander.getService().unholdCall(call.getId());
    }
}
