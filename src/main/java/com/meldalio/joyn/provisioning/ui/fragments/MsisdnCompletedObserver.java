/*
 * Closes the hosting activity when the MSISDN view model's submitted state changes; the value is
 * ignored, and a detached fragment whose getActivity() is null is left alone.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;

final class MsisdnCompletedObserver<T> implements Observer {

    final MsisdnInputFragment fragment;

    MsisdnCompletedObserver(MsisdnInputFragment fragment) {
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
