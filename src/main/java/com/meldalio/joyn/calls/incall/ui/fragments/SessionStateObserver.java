package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.InCallEvent;

final class SessionStateObserver implements Observer {

    final SharedMapFragment fragment;

    SessionStateObserver(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // android.arch.lifecycle.Observer
    public final void onChanged(@Nullable Object obj) {
        InCallEvent event = (InCallEvent) obj;
        if (event != null) {
            // Declined, aborted, terminated and failed sessions each show their own message;
            // SharedMapFinish closes the activity at once. Other events and null are ignored.
            switch (event) {
                case SessionDeclined:
                    SharedMapFragment.showSessionDeclined(this.fragment);
                    return;
                case SessionAborted:
                    SharedMapFragment.showMessage(this.fragment, R.string.shared_map_terminated_by_abort);
                    return;
                case SharedMapFinish:
                    this.fragment.getActivity().finish();
                    return;
                case SessionTerminated:
                    SharedMapFragment.showMessage(this.fragment, R.string.shared_map_terminated_by_remote);
                    return;
                case InvitationFailed:
                    SharedMapFragment.showInvitationFailed(this.fragment);
                    return;
                default:
                    return;
            }
        }
    }
}
