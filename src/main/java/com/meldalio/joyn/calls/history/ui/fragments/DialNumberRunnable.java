/*
 * Runnable that starts a call to a stored number from the call log. In dual-pane mode it builds a
 * PreCallLauncher for the parsed number with the fragment's activity and starts the call. The
 * pre-call step is used only when videoCall is true. Otherwise it shows a long toast.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Starts a call to the given number.
 */
final class DialNumberRunnable implements Runnable {

    final String number;
    /**
     * This value is passed to setUsePreCall, so it decides whether the pre-call step runs.
     */
    final boolean videoCall;

    final CallLogFragment fragment;

    DialNumberRunnable(CallLogFragment callLogFragment, String number, boolean videoCall) {
        this.fragment = callLogFragment;

        this.number = number;
        this.videoCall = videoCall;
    }


    @Override
    public final void run() {
        if (fragment.isDualPane) {
            new PreCallLauncher.Builder(PhoneNumber.parse(number))
                    .setActivity(fragment.getActivity())
                    .setUsePreCall(videoCall)
                    .setNotSupportedMessage()
                    .build()
                    .startCall();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
