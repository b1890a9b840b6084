/*
 * Closes the hosting activity when the OTP view model's timeout state changes; the value is
 * ignored, and a detached fragment whose getActivity() is null is skipped.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;

final class OtpErrorObserver<T> implements Observer {

    final OtpInputFragment fragment;


    OtpErrorObserver(OtpInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
