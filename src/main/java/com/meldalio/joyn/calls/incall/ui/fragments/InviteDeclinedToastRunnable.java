/*
 * Shows a short toast saying the share invitation was declined, naming the contact by display
 * name, and then closes the content share fragment.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;

final class InviteDeclinedToastRunnable implements Runnable {

    final InCallContentShareFragment fragment;

    InviteDeclinedToastRunnable(InCallContentShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bundle bundle = fragment.getArguments();
        // The contact number comes from the fragment arguments under the key contactNumber and is
        // resolved to a display name for the message.
        String phoneNumber = bundle.getString("contactNumber");

        // The toast uses the application context, so it is tied to the app rather than to the
        // fragment that closeFragment closes next.
        Toast.makeText(fragment.getContext().getApplicationContext(),
                fragment.getResources().getString(R.string.share_invite_declined,
                        RcsApplication.getRcsComponent().getContactsService().getDisplayName(phoneNumber)),
                Toast.LENGTH_SHORT).show();

        fragment.closeFragment();
    }
}
