/*
 * Observes permission requests from a permissions view model. For each non-null request it hands
 * the request code and permission list to the one-to-one chat activity's requestUserPermissions;
 * null values are ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.permissions.ui.models.PermissionsAndroidViewModel;

final class PermissionRequestObserver implements Observer {
    final ChatOne2OneActivity activity;

    PermissionRequestObserver(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        // The cast expects only PermissionRequest values; any other type would throw
        // ClassCastException here.
        PermissionsAndroidViewModel.PermissionRequest permissionRequest = (PermissionsAndroidViewModel.PermissionRequest) obj;
        if (permissionRequest != null) {
            this.activity.requestUserPermissions(permissionRequest.getRequestCode(), permissionRequest.getPermissions());
        }
    }
}
