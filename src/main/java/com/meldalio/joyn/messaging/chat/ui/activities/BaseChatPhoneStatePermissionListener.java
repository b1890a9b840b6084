/*
 * Click handler that re-requests READ_PHONE_STATE when Android reports a rationale should be
 * shown, and otherwise opens the app's settings page.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;

final class BaseChatPhoneStatePermissionListener implements View.OnClickListener {
    final BaseChatActivity activity;

    BaseChatPhoneStatePermissionListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onClick(View view) {
        // The check returns false both before any request and after a permanent denial, so either
        // case goes to the settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity.getActivity(), "android.permission.READ_PHONE_STATE")) {
            this.activity.requestUserPermissions(9, "android.permission.READ_PHONE_STATE");
        } else {
            IntentLauncher.openAppSettings((Context) this.activity.getActivity());
        }
    }
}
