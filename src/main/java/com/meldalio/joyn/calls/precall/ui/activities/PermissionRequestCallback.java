package com.meldalio.joyn.calls.precall.ui.activities;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

final class PermissionRequestCallback implements PermissionsView.AllowListener {

    private final PreCallActivity activity;

    PermissionRequestCallback(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAllow() {
        // When no rationale can be shown the system will not ask again, so app settings open
        // instead of another request.
        if (activity.noRationaleRequired(PreCallActivity.requiredPermissions)) {
            IntentLauncher.openAppSettings(activity.getActivity());
        } else {
            // Request code 1.
            activity.requestUserPermissions(1, PreCallActivity.requiredPermissions);
        }
    }
}
