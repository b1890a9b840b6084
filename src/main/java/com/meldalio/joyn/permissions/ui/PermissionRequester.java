/*
 * Switches a fragment's screen between a permissions info view and its content view, depending on
 * the outcome of a runtime permission request. The constructor attaches a PermissionsViewCallback
 * to the info view, and its allow action sends the request with code 100. The hosting fragment
 * must pass the result on to onRequestPermissionsResult. That method then shows the content or the
 * info view again, and records when no rationale is left. An optional StateListener is told about
 * each switch.
 */
package com.meldalio.joyn.permissions.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.rcslib.utils.ViewUtils;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Toggles between a permissions info view and the content view depending on whether the
 * given permissions are granted.
 */
public final class PermissionRequester {

    public interface StateListener {

        void onPermissionsMissing();
        void onPermissionsGranted();
    }

    /**
     * Set once the user denied the permissions without a rationale being shown anymore.
     */
    boolean permanentlyDenied;
    private PermissionsView permissionsView;
    private View contentView;

    String[] permissions;

    /**
     * Held weakly, so every reader must handle get() returning null.
     */
    WeakReference<Fragment> fragmentRef;

    private StateListener listener;

    public PermissionRequester(Fragment fragment, PermissionsView permissionsView,
                               View contentView, String... permissions) {

        this.fragmentRef = new WeakReference<>(fragment);
        this.permissionsView = permissionsView;
        this.contentView = contentView;
        this.permissions = permissions;

        // With no info view, no allow listener is set and no request can start from it. The show
        // methods still toggle the content view.
        if (permissionsView == null) {
            Timber.e("Invalid initiation. Permissions info not found.");
            return;
        }

        permissionsView.setAllowListener(new PermissionsViewCallback(this));
    }

    public final void showPermissionsInfo() {
        ViewUtils.setVisibilityIfChanged(contentView, View.GONE);
        if (permissionsView != null) {
            ViewUtils.setVisibilityIfChanged(permissionsView, View.VISIBLE);
        }
        if (listener != null) {
            listener.onPermissionsMissing();
        }
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Must match the code that PermissionsViewCallback requests with; results with other
            // codes are ignored.
            case 100:
                // allGranted also runs PermissionUtils.handleGrantResults, and it treats an empty
                // result array as a denial.
                if (PermissionUtils.allGranted(permissions, grantResults))
                    showContent();
                else {
                    showPermissionsInfo();
                    Fragment activity = fragmentRef.get();
                    if (activity != null) {
                        for (String permission : permissions) {
                            // If any permission can still show a rationale, permanentlyDenied is
                            // left unchanged. Only when none can does the next allow tap open the
                            // app settings.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity.getActivity(), permission)) return;
                        }
                        permanentlyDenied = true;
                    }
                }
                break;
        }
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }

    public final void showContent() {
        if (permissionsView != null) {
            ViewUtils.setVisibilityIfChanged(permissionsView, View.GONE);
        }
        ViewUtils.setVisibilityIfChanged(contentView, View.VISIBLE);
        if (listener != null) {
            listener.onPermissionsGranted();
        }
    }
}
