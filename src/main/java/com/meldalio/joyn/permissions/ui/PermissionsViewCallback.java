/*
 * Turns the info view's allow action into one of two things: a runtime permission request with
 * code 100, or, once the requester has marked the permissions permanently denied, a jump to the
 * app settings.
 */
package com.meldalio.joyn.permissions.ui;

import android.support.v4.app.Fragment;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

/**
 * Implements the {@link com.meldalio.joyn.permissions.ui.widget.PermissionsView.AllowListener}
 * callback which is triggered by the {@link PermissionsView}.
 */
final class PermissionsViewCallback implements PermissionsView.AllowListener {

    /**
     * A reference to the parent object calling the {@link PermissionsView}.
     */
    final PermissionRequester requester;

    PermissionsViewCallback(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public final void onAllow() {
        // If the fragment has already been collected, the tap does nothing.
        Fragment fragment = requester.fragmentRef.get();
        if (fragment != null) {
            if (requester.permanentlyDenied) {
                IntentLauncher.openAppSettings(fragment.getContext());
            } else {
                // A BasePermissionFragment receives the request through its own
                // customRequestPermissions. Both routes use code 100, the code
                // PermissionRequester.onRequestPermissionsResult handles.
                if (fragment instanceof BasePermissionFragment) {
                    ((BasePermissionFragment)fragment).customRequestPermissions(100, requester.permissions);
                } else {
                    fragment.requestPermissions(requester.permissions, 100);
                }
            }
        }
    }
}
