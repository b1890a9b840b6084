/*
 * Invisible host activity that asks, through a confirm dialog, for permission to draw over other
 * apps. A static weak reference lets a static cancel listener finish the current instance. A
 * receiver registered between resume and pause listens for "action_dismiss". When a result comes
 * back, capability requests are scheduled only if the permission is now granted, and the activity
 * finishes either way.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;

import java.lang.ref.WeakReference;

/**
 * The activity's content is an empty view, so the dialog is all the user sees.
 */
@TargetApi(Build.VERSION_CODES.M)
public class DrawOverPermissionDialogActivity extends AppCompatActivity {
    /** Instance reference */
    private static WeakReference<DrawOverPermissionDialogActivity> instance;
    /** The associated call share manager */
    CallShareManager callShareManager;

    /**
     * Dismissed and nulled in onDestroy so the window does not outlive the activity.
     */
    private Dialog dialog;
    private BroadcastReceiver dismissReceiver = new DrawOverPermissionReceiver(this);
    /**
     * The dismiss receiver only hears this action while the activity is resumed.
     */
    private IntentFilter dismissFilter = new IntentFilter("action_dismiss");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Capability requests are scheduled only when the returning result leaves the overlay
        // permission granted.
        if (Settings.canDrawOverlays(this)) {
            callShareManager.scheduleCapabilityRequests();
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        RcsApplication.getRcsComponent().inject(this);
        // Replaced on every onCreate, so the cancel listener finishes the newest instance.
        DrawOverPermissionDialogActivity.instance = new WeakReference<>(this);
        // The dialog is themed from the "pref_ui_theme" preference, defaulting to 4 when unset.
        dialog = new ConfirmDialog.Builder(new ContextThemeWrapper(this, ThemeUtils.getTheme(JoynPreferences.getIntPref(this, "pref_ui_theme", 4))))
                .setTitle(R.string.draw_over_other_apps_title)
                .setSubtitle(R.string.draw_over_other_apps_subtitle)
                .setButtonOneText(R.string.draw_over_other_apps_positive)
                .setButtonTwoText(R.string.draw_over_other_apps_negative)
                .setCheckboxText(R.string.draw_over_other_apps_never_ask_again)
                .setCentered()
                .setListener(new DrawOverPermissionDialogListener(this))
                .create();
        // Cancelling the dialog, for example with back, finishes the activity through the static
        // reference.
        dialog.setOnCancelListener(new FinishOnCancelListener());
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume.
        unregisterReceiver(dismissReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(dismissReceiver, dismissFilter);
    }

    private static final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public final void onCancel(DialogInterface dialog) {
            // A cleared reference means the activity is already gone, so nothing is finished.
            DrawOverPermissionDialogActivity activity = DrawOverPermissionDialogActivity.instance.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
