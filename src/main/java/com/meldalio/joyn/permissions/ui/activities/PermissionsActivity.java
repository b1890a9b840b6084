package com.meldalio.joyn.permissions.ui.activities;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.meldalio.joyn.EmptyHolderZ;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.activities.RootActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.ui.widget.TintManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A base activity dealing with (mandatory) permission handling.
 */
public abstract class PermissionsActivity extends RootActivity implements ActionMode.Callback {

    /**
     * 0xFF is 255. Results with this code go through the mandatory handling in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_MANDATORY_PERMISSIONS = 0xFF;

    int themeResId;

    /**
     * Flag indicating whether the Activity is in "stopped" state or not.
     */
    private boolean isStopped;

    private TintManager tintManager;

    /**
     * Stores the permissions check state (all permissions granted or at least 1 missing) globally.
     */
    private static Boolean lastKnownPermissionState;

    public static final String EXTRA_WINDOW_SHARED_TRANSITION = "windowSharedTransition";


    /**
     * A reference to the mandatory permissions dialog ({@link ConfirmDialog}).
     */
    private ConfirmDialog permissionsDialog;

    /**
     * Final, so subclasses hook in through onRequestPermissionResult and the per-group callbacks.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_MANDATORY_PERMISSIONS) {
            // App-wide side effects run before the subclass callbacks below.
            PermissionUtils.handleGrantResults(permissions, grantResults);
            // notifies about each granted permission group
            if (permissions.length > 0) {
                // grantResults must match permissions in length. Callbacks fire per granted entry,
                // so a group with two granted permissions calls its callback twice; denied entries
                // call nothing.
                for (int i = 0; i < permissions.length; i++) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (PermissionUtils.isContactsPermission(permissions[i]) && granted) {
                        onContactsPermissionGranted();
                    } else if (PermissionUtils.isSmsPermission(permissions[i]) && granted) {
                        onSmsPermissionGranted();
                    } else if (PermissionUtils.isPhonePermission(permissions[i]) && granted) {
                        onPhonePermissionGranted();
                    }
                }
            }
            // Checks the live state, so this also fires when this request granted only the last
            // missing permissions.
            if (PermissionUtils.hasMandatoryPermissions(this)) {
                onMandatoryPermissionsGranted();
            }
        }
        // Called for every request code, after the mandatory handling.
        onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Callback for every permissions request result.
     *
     * @param requestCode requestCode.
     * @param permissions permissions.
     * @param grantResults grantResults.
     */
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    /**
     * Triggered as soon as the user grants contacts permissions manually.
     */
    protected void onContactsPermissionGranted() {}

    /**
     * Triggered once all mandatory permissions are granted.
     */
    protected void onMandatoryPermissionsGranted() {}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWindowStatusBarColor();
        setWindowNavigationBarColor();
    }

    /**
     * Once the user grants SMS permissions manually.
     */
    protected void onSmsPermissionGranted() {
    }

    /**
     * Triggered once the user grants phone permissions.
     */
    protected void onPhonePermissionGranted() {
    }

    /**
     * Requests the permissions which are not granted yet, through the rationale if one should
     * be shown.
     *
     * @param requestCode The request code to result with
     * @param permissions The permissions to be requested.
     *
     * @return true if permissions have already been granted, false otherwise.
     */
    public boolean checkAndRequestPermissions(int requestCode, String... permissions) {
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this, permissions);
        if (!deniedPermissions.isEmpty()) {
            List<String> rationalePermissions = new ArrayList<>();
            for (String deniedPermission : deniedPermissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {
                    rationalePermissions.add(deniedPermission);
                }
            }
            // When some denied permissions need a rationale, all denied ones go through it. For
            // example, denied [A, B] with a rationale only for A requests A and B after it.
            if (!rationalePermissions.isEmpty()) {
                showRequestPermissionsRationale(requestCode,
                        deniedPermissions.toArray(new String[deniedPermissions.size()]));
            } else {
                requestUserPermissions(requestCode,
                        deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
            // The outcome arrives later in onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    /**
     * Used to show the permission rationale prior to requesting permissions in runtime.
     *
     * @param requestCode The request code to result with.
     * @param permissions Required permissions to show in the rationale.
     */
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        // By default no rationale is shown and the request goes out directly.
        requestUserPermissions(requestCode, permissions);
    }

    /**
     * Used to request permissions in runtime. This triggers the permission dialog in which the user
     * can choose whether to grant these permissions or not.
     *
     * @param requestCode The request code to result with.
     * @param permissions Required permissions.
     */
    public void requestUserPermissions(int requestCode, @NonNull String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Checks whether all needed mandatory permissions are granted and requests the missing ones.
     */
    protected void checkMandatoryPermissions() {
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this,
                PermissionUtils.getMandatoryPermissions());
        if (!deniedPermissions.isEmpty()) {
            // A single permission needing a rationale is enough to show the dialog.
            boolean hasRequiredRationale = false;
            for (String deniedPermission : deniedPermissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {
                    hasRequiredRationale = true;
                    break;
                }
            }
            if (hasRequiredRationale) {
                // dismiss a previously shown dialog first
                if (permissionsDialog != null && permissionsDialog.isShowing()) {
                    permissionsDialog.dismiss();
                }
                // The listener gets every denied mandatory permission, not only those needing a
                // rationale.
                permissionsDialog = (ConfirmDialog) new ConfirmDialog.Builder(this)
                        .setTitle(R.string.permissions_mandatory_title)
                        .setSubtitle(R.string.permissions_mandatory_text)
                        .setButtonOneText(R.string.permissions_mandatory_btn_positive)
                        .setButtonTwoText(R.string.permissions_mandatory_btn_negative)
                        .setListener(new MandatoryDialogListener(this, deniedPermissions)).create();
                permissionsDialog.show();
            } else {
                requestUserPermissions(REQUEST_CODE_MANDATORY_PERMISSIONS,
                        deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
        }
    }

    /**
     * Wraps a call to {@link PermissionUtils#hasPermissions(android.content.Context, String...)}.
     *
     * @param permissions Permissions to check.
     * @return true if all given permissions are granted, false otherwise.
     */
    public boolean isPermissionsGranted(String... permissions) {
        return PermissionUtils.hasPermissions(this, permissions);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity window.
        if (permissionsDialog != null) {
            permissionsDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate adds content. The transition
        // setup applies only when the starting intent carries EXTRA_WINDOW_SHARED_TRANSITION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getIntent().hasExtra(EXTRA_WINDOW_SHARED_TRANSITION)) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setSharedElementsUseOverlay(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);
        }
        super.onCreate(savedInstanceState);
        // tintManager stays null until here, so inflateMenu must not run earlier.
        this.tintManager = new TintManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isStopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isStopped = false;
    }

    protected boolean isStopped() {
        return isStopped;
    }


    protected int getThemeResourceId(int non){
        // Also stores the result in themeResId, which onResume compares against.
        return themeResId = ThemeUtils.getTheme(non);
    }

    @Override
    protected void onApplyThemeResource(@NonNull Resources.Theme theme, int resid, boolean first) {
        // The passed resid is ignored; the theme always comes from the preference, defaulting to
        // 4.
        themeResId = getThemeResourceId(JoynPreferences.getIntPref(this, "pref_ui_theme", 4));
        super.onApplyThemeResource(theme, themeResId, first);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final boolean permissionsState = PermissionUtils.hasMandatoryPermissions(this);
        // lastKnownPermissionState is static and shared by all instances. It is null until the
        // first resume in the process, so that resume always posts. After that, the event is
        // posted only when the mandatory state has changed.
        if (lastKnownPermissionState == null || lastKnownPermissionState != permissionsState) {
            EventBus.getDefault().post(new EmptyHolderZ());
            lastKnownPermissionState = permissionsState;
        }
        // The left operand is read before getThemeResourceId overwrites themeResId. The comparison
        // therefore sees the applied theme and the current preference, and recreates after a
        // change.
        if (themeResId != getThemeResourceId(JoynPreferences.getIntPref(this, "pref_ui_theme", 4))) {
            recreate();
        }
    }

    protected void setWindowStatusBarColor() {
        // statusBarColor exists from API 21 on; older versions keep the default colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.statusBarColor, typedValue, true);
            IntentLauncher.setStatusBarColor(getWindow(), typedValue.data);
        }
    }

    protected void setWindowNavigationBarColor() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.navigationBarColor, typedValue, true);
            IntentLauncher.setNavigationBarColor(getWindow(), typedValue.data);
        }
    }

    protected boolean inflateMenu(int menuResId, Menu menu, Integer... excludeItemsIds) {
        final MenuInflater menuInflater = getMenuInflater();
        if(menu != null) {
            // Clearing first keeps repeated calls from adding the items twice.
            menu.clear();
        }
        menuInflater.inflate(menuResId, menu);
        tintManager.tintMenuIcons(menu, excludeItemsIds);
        return true;
    }

    protected TintManager getTintManager() {
        return tintManager;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false aborts any action mode started with this callback unless a subclass
        // overrides it.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
