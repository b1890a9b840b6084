/*
 * Click handler for the call timer view, attached by ShowCallButtonAnimator; it brings the ongoing
 * call back to the front.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.common.IntentLauncher;

final class CallButtonClickListener implements View.OnClickListener {
    final ShowCallButtonAnimator parent;

    CallButtonClickListener(ShowCallButtonAnimator showCallButtonAnimator) {
        this.parent = showCallButtonAnimator;
    }

    @Override
    public final void onClick(View view) {
        // While the call API is idle, the click does nothing. As default dialer, the app signals
        // its own call screen with a local broadcast limited to its package; otherwise it opens
        // CallCommanderActivity.
        if (!this.parent.activity.callApi.isIdle()) {
            if (IntentLauncher.isDefaultDialer(this.parent.activity)) {
                // Ask the in-app call screen to come to the front
                Intent intent = new Intent("com.meldalio.joyn.call.intents.show_active");
                intent.setPackage(this.parent.activity.getPackageName());
                LocalBroadcastManager.getInstance(this.parent.activity).sendBroadcast(intent);
                return;
            }
            this.parent.activity.startActivity(CallCommanderActivity.createIntent(this.parent.activity.getBaseContext()));
        }
    }
}
