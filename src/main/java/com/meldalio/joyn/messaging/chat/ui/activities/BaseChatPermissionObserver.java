/*
 * Observes permission requests published by a view model and forwards each non-null request's code
 * and permission list to the activity's requestUserPermissions.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.permissions.ui.models.PermissionsAndroidViewModel;

final class BaseChatPermissionObserver implements Observer {
    final BaseChatActivity activity;

    BaseChatPermissionObserver(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        PermissionsAndroidViewModel.PermissionRequest permissionRequest = (PermissionsAndroidViewModel.PermissionRequest) obj;
        // Null values are skipped, so clearing the observed value triggers no request.
        if (permissionRequest != null) {
            this.activity.requestUserPermissions(permissionRequest.getRequestCode(), permissionRequest.getPermissions());
        }
    }
}
