/*
 * Runnable for a tap on a call log entry that places a call to the stored number. The tap is
 * ignored while the fragment's action mode is active or when the number parses as private.
 * Otherwise the call starts only once the CALL_PHONE permission check passes.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.Manifest;

import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

/**
 * Starts a call to the given number unless selection mode is active or the number is private.
 */
final class DirectCallRunnable implements Runnable {

    final String number;

    final CallLogFragment fragment;


    DirectCallRunnable(CallLogFragment callLogFragment, String number) {
        this.fragment = callLogFragment;

        this.number = number;
    }


    @Override
    public final void run() {
        if (fragment.actionMode != null || PhoneNumber.parse(number).isPrivate()) {
            Timber.v("In multiple selection mode OR number is private: ignore click to open chat");
        } else if (fragment.checkAndRequestPermissions(21, Manifest.permission.CALL_PHONE)) {
            new PreCallLauncher.Builder(PhoneNumber.parse(number))
                    .setActivity(fragment.getActivity())
                    .setNotSupportedMessage()
                    .build()
                    .startCall();
        }
    }
}
