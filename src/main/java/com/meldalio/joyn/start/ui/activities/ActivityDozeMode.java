/*
 * Shows a dimmed, dialog-like prompt that sends the user to a system battery screen. By default
 * that screen is the request to ignore battery optimizations for this package. When the activity
 * is started with the protected_apps extra, it is instead a protected-apps screen named by an
 * explicit component. The static launch methods check that the target screen resolves and only
 * then start this activity, and onActivateClick repeats that check before opening the screen for a
 * result. The protectedApps flag is read once in onCreate and picks both the description text and
 * the screen opened; any return from that screen closes the prompt.
 */
package com.meldalio.joyn.start.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.preferences.JoynPreferences;
import timber.log.Timber;

public class ActivityDozeMode extends Activity {
    /**
     * Intent extra key. True selects protected-apps mode; false or absent selects
     * battery-optimization mode.
     */
    private static final String PARAM_PROTECTED_APPS = "protected_apps";
    private static final int PERMISSION_REQUEST_CODE = 1;

    @BindView(R.id.doze_mode_description)
    TextView descriptionTextView;
    @BindView(R.id.doze_mode_dont_show_again_checkbox)
    AppCompatCheckBox dontShowAgainCheckBox;

    /**
     * Set from the extra in onCreate and read again in onActivateClick, so the button opens the
     * screen that matches the text shown.
     */
    private boolean protectedApps;

    /**
     * Launches activity to request permission to ignore battery optimizations, if the settings screen exists.
     *
     * @param context launching application
     */
    public static void launch(Context context) {
        // The settings intent is built only to test whether it resolves. The intent actually
        // started is an explicit one for this activity, which opens the settings screen only when
        // the user activates.
        Intent intent = createIgnoreBatteryIntent(context);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Timber.w("Not possible doze mode activation by battery settings. Settings screen not found.");
        } else {
            intent = new Intent(context, ActivityDozeMode.class);
            context.startActivity(intent);
        }
    }

    /**
     * Launches activity to enter app in &ldquo;Protected apps&rdquo; list.
     *
     * @param context launching application
     */
    public static void launchProtectedApps(Context context) {
        // Same pattern as launch: the explicit component is tested with
        // IntentLauncher.canResolveIntent, and if it resolves this activity starts with the extra
        // set to true.
        Intent intent = createHuaweiProtectIntent();
        if (!IntentLauncher.canResolveIntent(context, intent)) {
            Timber.w("Not possible to protect app by battery settings. Device is not Huawei.");
        } else {
            intent = new Intent(context, ActivityDozeMode.class);
            intent.putExtra(PARAM_PROTECTED_APPS, true);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Dims the activity underneath by half, because this screen is drawn over it with the
        // transparent theme chosen in onApplyThemeResource.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);

        setContentView(R.layout.activity_doze_mode);

        ButterKnife.bind(this);

        protectedApps = getIntent().getBooleanExtra(PARAM_PROTECTED_APPS, false);
        if (protectedApps) {
            // On API 24 (N) and later, a separate protected-apps description string is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionTextView.setText(R.string.doze_mode_description_huawei_n);
            } else {
                descriptionTextView.setText(R.string.doze_mode_description_huawei);
            }
        } else {
            descriptionTextView.setText(getString(R.string.doze_mode_description));
        }
    }

    @OnClick(R.id.doze_mode_disable)
    public void onDisableClick() {
        finish();
    }

    /**
     * Writes the checkbox state through JoynPreferences on every change, whichever mode the prompt
     * is in.
     */
    @OnCheckedChanged(R.id.doze_mode_dont_show_again_checkbox)
    public void setDontShowAgainCheckChange(boolean isChecked) {
        JoynPreferences.setDontShowAgainProtectedApps(getApplicationContext(), isChecked);
    }

    @OnClick(R.id.doze_mode_activate)
    public void onActivateClick() {
        Intent intentBattery = createIgnoreBatteryIntent(this);
        Intent intentHuawei = createHuaweiProtectIntent();

        // Each branch needs both the matching mode and a resolvable target. If the mode's own
        // screen cannot be found, the prompt logs and closes rather than opening the other screen.
        if (!protectedApps && intentBattery.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intentBattery, PERMISSION_REQUEST_CODE);
        } else if (protectedApps && IntentLauncher.canResolveIntent(this, intentHuawei)) {
            startActivityForResult(intentHuawei, PERMISSION_REQUEST_CODE);
        } else {
            Timber.w("Not possible activate doze mode by battery settings. Settings screen not found.");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the prompt on any return from the settings screen, whatever the request or result
        // code.
        finish();
    }

    @Override
    protected void onApplyThemeResource(@NonNull Resources.Theme theme, int resId, boolean first) {
        int customThemeId;
        // The passed resId is ignored and replaced by a transparent variant of the stored theme.
        // Nothing stored gives the default 4, the magenta variant; a stored 3 gives dark; 1 or any
        // value outside 2 to 4 gives light blue.
        switch (JoynPreferences.getIntPref(this, "pref_ui_theme", 4)) {
            case 2:
                customThemeId = R.style.CustomTheme_LightGray_Transparent;
                break;
            case 3:
                customThemeId = R.style.CustomTheme_Dark_Transparent;
                break;
            case 4:
                customThemeId = R.style.CustomTheme_LightMagenta_Transparent;
                break;

            default:
            case 1:
                customThemeId = R.style.CustomTheme_LightBlue_Transparent;
                break;
        }
        super.onApplyThemeResource(theme, customThemeId, first);
    }

    /**
     * Creates intent for checking permissions. If application have not permission to ignore battery
     * optimizations ({@link android.Manifest.permission#REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}), than this intent
     * will launch activity with question about permission.
     */
    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    private static Intent createIgnoreBatteryIntent(Context context) {
        // The package: URI names this app, so the system asks about this package only.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        return new Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri);
    }

    /**
     * Creates intent for launching Huawei protected apps activity.
     */
    private static Intent createHuaweiProtectIntent() {
        // Explicit component intent; whether it resolves depends on that package being installed
        // on the device.
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        return intent;
    }

}
