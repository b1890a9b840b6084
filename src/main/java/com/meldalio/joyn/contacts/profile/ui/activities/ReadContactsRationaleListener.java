/*
 * Reacts to the user allowing contacts access from a PermissionsView. If the system still lets the
 * app ask, it re-requests READ_CONTACTS with request code 1. Otherwise it opens the app's settings
 * screen.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

final class ReadContactsRationaleListener implements PermissionsView.AllowListener {
    final ContactProfileActivity activity;

    ReadContactsRationaleListener(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onAllow() {
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again. In that case a new request would be denied without any dialog, which is why
        // the fallback opens the settings screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
            activity.requestUserPermissions(1, Manifest.permission.READ_CONTACTS);
        } else {
            IntentLauncher.openAppSettings(activity.getActivity());
        }
    }
}
