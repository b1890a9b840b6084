/*
 * Handles the allow button on the phone-state permission prompt. When Android reports that a
 * rationale should be shown, the permission is requested again with code 20. Otherwise the app's
 * settings screen is opened, so the user can grant the permission there.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.Manifest;
import android.content.Context;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

/**
 * Callback for {@code allow} click event
 */
final class PhoneStatePermissionListener implements PermissionsView.AllowListener {

    final CallLogFragment fragment;

    PhoneStatePermissionListener(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }


    @Override
    public final void onAllow() {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 20);
        } else if (fragment.getActivity() != null) {
            // getActivity is null once the fragment is detached, and in that case nothing opens.
            IntentLauncher.openAppSettings((Context) fragment.getActivity());
        }
    }
}
