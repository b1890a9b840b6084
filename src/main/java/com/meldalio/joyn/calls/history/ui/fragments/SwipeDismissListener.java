/*
 * Reacts to the swipe-dismiss view being dismissed by opening the default dialer. This happens
 * only when the dual SIM workaround applies and this app is not the default dialer. If the dialer
 * intent is null, nothing starts; otherwise the activity is started for a result with request code
 * 1.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.content.Intent;

import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.ui.widget.SwipeDismissView;

/**
 * Handles dismissal of the swipe-dismissable view.
 */
final class SwipeDismissListener implements SwipeDismissView.OnDismissListener {

    final CallLogFragment fragment;


    SwipeDismissListener(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }


    @Override
    public final void onDismiss(SwipeDismissView swipeDismissView) {
        if (IntentLauncher.shouldUseDualSimWorkaround() && !IntentLauncher.isDefaultDialer(fragment.getContext())) {
            Intent dialerIntent = IntentFactory.newDefaultDialerIntent(fragment.getActivity());
            if (dialerIntent != null) {
                fragment.startActivityForResult(dialerIntent, 1);
            }
        }
    }
}
