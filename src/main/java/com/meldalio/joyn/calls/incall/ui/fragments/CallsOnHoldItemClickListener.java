/*
 * Handles selection of a held call: it looks up the call at the chosen adapter position, asks the
 * controller to take it off hold, and opens the dialer activity for that call.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.rcslib.calls.PhoneCall;

final class CallsOnHoldItemClickListener implements CallsOnHoldFragment.OnItemClickListener {
    final CallsOnHoldFragment fragment;

    CallsOnHoldItemClickListener(CallsOnHoldFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(int position) {
        PhoneCall call = fragment.adapter.getCall(position);
        // The unhold request is skipped when no controller is attached, but the dialer activity is
        // still started.
        if (fragment.callsController != null) {
            fragment.callsController.getService().unholdCall(call.getId());
        }
        fragment.getContext().startActivity(
                CallCommanderDefaultDialerActivity.createAnsweredCallIntent(fragment.getContext(), call.getId(), call.getPhoneNumber()));
    }
}
