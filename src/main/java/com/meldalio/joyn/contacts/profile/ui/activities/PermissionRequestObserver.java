/*
 * Turns each permission request a PermissionsAndroidViewModel emits into a runtime permission
 * request on the activity. The request code and the permission list are passed through unchanged,
 * so the result arrives under the code the view model chose.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.permissions.ui.models.PermissionsAndroidViewModel;

final class PermissionRequestObserver implements Observer {
    final ContactProfileActivity activity;

    PermissionRequestObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object value) {
        PermissionsAndroidViewModel.PermissionRequest permissionRequests = (PermissionsAndroidViewModel.PermissionRequest) value;
        // Null values are skipped, so nothing is requested until a real request is posted.
        if (permissionRequests != null) {
            activity.requestUserPermissions(permissionRequests.getRequestCode(), permissionRequests.getPermissions());
        }
    }
}
