/*
 * Maps session events from LiveData to actions on the shared map screen. A declined invitation and
 * a failed invitation each go to their own fragment handler. An abort or a remote end shows the
 * terminated message with a matching string. SharedMapFinish closes the activity. Null values and
 * any other event are ignored.
 */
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
            switch (event) {
                case SessionDeclined:
                    this.fragment.onInvitationDeclined();
                    return;
                case SessionAborted:
                    // Abort and remote termination share showSessionTerminated and differ only in
                    // the message resource they pass.
                    this.fragment.showSessionTerminated(R.string.shared_map_terminated_by_abort);
                    return;
                case SharedMapFinish:
                    this.fragment.getActivity().finish();
                    return;
                case SessionTerminated:
                    this.fragment.showSessionTerminated(R.string.shared_map_terminated_by_remote);
                    return;
                case InvitationFailed:
                    this.fragment.showInvitationFailDialog();
                    return;
                default:
                    return;
            }
        }
    }
}
