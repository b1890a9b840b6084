/*
 * Handles the allow button of the contacts permission panel: it asks for READ_CONTACTS again when
 * Android still offers a rationale, and otherwise sends the user to the app's settings screen.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

final class PermissionsRationaleCallback implements PermissionsView.AllowListener {
    final ContactListActivity activity;

    PermissionsRationaleCallback(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final void onAllow() {
        // The rationale check is false on a first request and after the user chose not to be asked
        // again, so in those cases settings open instead of a dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
            activity.requestUserPermissions(1, Manifest.permission.READ_CONTACTS);
        } else {
            IntentLauncher.openAppSettings((Context) activity.getActivity());
        }
    }
}
