/*
 * Base fragment that inflates a subclass layout, tints the menus it inflates, forwards action mode
 * callbacks to a CustomABActivity host and wraps runtime permission requests.
 * checkAndRequestPermissions finds the denied permissions and, if there are any, requests them
 * after marking the activity controller as requesting. The result arrives through the fragment's
 * permission result callback with the same request code. Search expand and collapse events show or
 * hide a host that implements VisibilityListener. Activity-facing methods check the host's type
 * and return false or do nothing when it does not match or is missing.
 */
package com.meldalio.joyn.common.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.VisibilityListener;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.widget.ItemChecker;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.ui.widget.TintManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionFragment extends Fragment implements ActionMode.Callback {

    /**
     * Created in onAttach, so inflateMenu works only once the fragment is attached.
     */
    private TintManager mTintManager;

    protected abstract int getContentViewId();

    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        // Without a CustomABActivity host this returns false, which leaves the action mode
        // unchanged.
        return getActivity() instanceof CustomABActivity
            && ((CustomABActivity) getActivity()).onPrepareActionMode(actionMode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return getActivity() instanceof CustomABActivity
                && ((CustomABActivity) getActivity()).onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        // Returning false here aborts the action mode when the host is not a CustomABActivity.
        return getActivity() instanceof CustomABActivity
            && ((CustomABActivity) getActivity()).onCreateActionMode(actionMode, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment add items to the options menu, for example through inflateMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mTintManager = new TintManager(context);
    }

    @Override
    public void onDestroyActionMode(final ActionMode actionMode) {
        if (getActivity() instanceof CustomABActivity) {
            ((CustomABActivity) getActivity()).onDestroyActionMode(actionMode);
        }
    }

    @Override
    @NonNull
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached to the container here; the fragment manager adds the view itself.
        return inflater.inflate(getContentViewId(), container, false);
    }

    protected boolean isNestedScrollingContentEnabled() {
        // True only when the host implements ItemChecker and reports that it is checked.
        return getActivity() instanceof ItemChecker && ((ItemChecker) getActivity()).isChecked();
    }

    public void onMenuSearchActionExpand(MenuItem item) {
        if (getActivity() instanceof VisibilityListener) {
            ((VisibilityListener) getActivity()).show();
        }
    }

    public void onMenuSearchActionCollapse(MenuItem item) {
        if (getActivity() instanceof VisibilityListener) {
            ((VisibilityListener) getActivity()).hide();
        }
    }

    protected void inflateMenu(int menuResId, Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps repeated inflation from duplicating items.
        if (menu != null) {
            menu.clear();
        }
        menuInflater.inflate(menuResId, menu);
        mTintManager.tintMenuIcons(menu);
    }

    /**
     * Returns true only when nothing is denied. False means a request was started, and the caller
     * should wait for the result.
     */
    public boolean checkAndRequestPermissions(int requestCode, String... permissions) {
        // Uses the application context, so the check does not depend on an attached activity.
        Context context = RcsApplication.getInstance();
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(context, permissions);

        if (!deniedPermissions.isEmpty()) {
            // Used only to choose the request path; the full denied list is what gets requested
            // either way.
            List<String> shouldShowPermissions = new ArrayList<>();
            for (String permission : deniedPermissions) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    shouldShowPermissions.add(permission);
                }
            }
            // If any denied permission wants a rationale, all denied permissions are requested
            // through it.
            if (!shouldShowPermissions.isEmpty()) {
                showRequestPermissionsRationale(requestCode,
                                                deniedPermissions.toArray(
                                                    new String[deniedPermissions.size()]));
            } else {
                customRequestPermissions(requestCode,
                                         deniedPermissions.toArray(
                                             new String[deniedPermissions.size()]));
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the permissions without requesting anything.
     */
    public boolean isPermissionsGranted(String... permissions) {
        Context context = RcsApplication.getInstance();
        return PermissionUtils.hasPermissions(context, permissions);
    }

    public void customRequestPermissions(int requestCode, String... permissions) {
        // Null or empty input makes no request and leaves the controller flag unchanged.
        if (permissions != null && permissions.length > 0) {
            if (getActivity() != null && getActivity() instanceof CustomABActivity
                && ((CustomABActivity) getActivity()).getActivityController() != null) {
                ((CustomABActivity) getActivity()).getActivityController().setRequestingPermissions(true);
            }
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Requests directly unless a subclass overrides this to show an explanation first and then
     * call customRequestPermissions.
     */
    public void showRequestPermissionsRationale(final int requestCode, final String... permissions) {
        customRequestPermissions(requestCode, permissions);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Returns false when the fragment is detached instead of passing a null activity on.
        return getActivity() != null
                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
    }
}
