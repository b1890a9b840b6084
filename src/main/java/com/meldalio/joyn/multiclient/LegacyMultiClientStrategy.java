package com.meldalio.joyn.multiclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.brasavik.rcs.gsma.GsmaClientConnector;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.NullableBoolean;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.rcslib.utils.StringUtils2;
import org.greenrobot.eventbus.EventBus;

import java.util.List;
import timber.log.Timber;

/**
 * Implementation of the strategy for use in android < N
 * <p>
 * Provides a check for multiple clients scenario and opens the intent to disable the other client
 */
final class LegacyMultiClientStrategy implements MultiClientStrategy {

    /**
     * Unset until the first check, then holds whether another active RCS client was found. Events
     * go out only when setValue returns true.
     */
    private final NullableBoolean clientSettings;
    private Context context;

    LegacyMultiClientStrategy(Context context) {
        this.context = context;
        clientSettings = new NullableBoolean();
    }

    /**
     * Search for another RCS client whose service is activated.
     *
     * @param context the context used for the lookup
     * @return {@link android.content.pm.ApplicationInfo} of the active other client, or
     * {@code null} if there is no other client with an activated service
     */
    private static ApplicationInfo findOtherRcsClient(Context context) {
        // The first activated client in list order wins, and disabled ones are only logged. An
        // empty list yields null.
        final List<ApplicationInfo> rcsClients = GsmaClientConnector.getRcsClients(context);

        // Find active RCS client
        for (final ApplicationInfo applicationInfo : rcsClients) {
            if (GsmaClientConnector.isRcsClientActivated(applicationInfo)) {
                Timber.d("Found another active RCS client: %1$s", applicationInfo.packageName);
                return applicationInfo;
            } else {
                Timber.d("Found another disabled RCS client: %1$s", applicationInfo.packageName);
            }
        }

        return null;
    }

    @Override
    public final void showMultiClientDialog(Activity activity) {
        // The lookup runs again here, so the dialog appears only if a client is still active at
        // this moment. Otherwise the state is set to false.
        ApplicationInfo otherClientAppInfo = findOtherRcsClient(context);
        final PackageManager pm = context.getPackageManager();

        if (otherClientAppInfo != null) { // another RCS client was found
            final CharSequence appLabel = pm.getApplicationLabel(otherClientAppInfo);

            // Show alert dialog
            final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
            // Falls back to the generic text when the other client has no usable label.
            if (StringUtils2.isBlank(appLabel)) {
                builder.setSubtitle(context.getString(R.string.multiclient_check_dialog_text_default));
            } else {
                builder.setSubtitle(context.getString(R.string.multiclient_check_dialog_text, appLabel));
            }
            builder.setButtonOneText(R.string.multiclient_check_dialog_yes_btn);
            builder.setButtonTwoText(R.string.multiclient_check_dialog_no_btn);
            builder.setListener(new DeactivateDialogListener(this));
            final Dialog dialog = builder.create();
            dialog.show();
        } else if (clientSettings.setValue(false)) {
            // no other active client
            EventBus.getDefault().postSticky(new ClientActiveEvent(false));
        }
    }

    @Override
    public final boolean isServiceAvailable() {
        // checkServiceActivation calls setValue on every path before calling back into this
        // method. Keep it that way, or the two methods recurse without end.
        if (!clientSettings.hasValue()) {
            // no state known yet, run the check
            return checkServiceActivation(false);
        } else {
            return clientSettings.getValue();
        }
    }

    @Override
    public final boolean checkServiceActivation(boolean serviceEnabled) {
        // An already enabled service skips the lookup and leaves clientSettings untouched.
        if (serviceEnabled) { // do nothing if we are already active
            Timber.d("multi client check skipped as service is already enabled");
            return false;
        } else {
            Timber.d("check whether another client is active");

            if (findOtherRcsClient(context) != null) {
                if (clientSettings.setValue(true)) {
                    Timber.w("Multi client scenario detected!");
                    EventBus.getDefault().postSticky(new ClientActiveEvent(true));
                }
            } else if (clientSettings.setValue(false)) {
                Timber.d("Other client deactivated");
                EventBus.getDefault().postSticky(new ClientActiveEvent(false));
            }
            // Returns the stored flag, which is true when another active client was found.
            return isServiceAvailable();
        }
    }

    /**
     * Start Settings activity of active other client to deactivate its RCS service.
     */
    @Override
    public final void launchDeactivation() {
        Timber.d("Start RCS service by clicking deactivate other client");

        // try to start the RCS settings of the other client
        ApplicationInfo otherClientAppInfo = findOtherRcsClient(context);

        if (otherClientAppInfo != null) { // another RCS client was found, so launch the settings
            boolean hasStarted = false;
            final Intent rcsSettingsActivityIntent = GsmaClientConnector.getRcsSettingsActivityIntent(context, otherClientAppInfo.packageName);
            if (rcsSettingsActivityIntent != null) {
                // Needed because context may not be an Activity, and such a context cannot start
                // an activity outside a new task.
                rcsSettingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any failure, such as a missing permission or no matching activity, is logged and
                // treated as not started.
                try {
                    context.startActivity(rcsSettingsActivityIntent);
                    // success, start of activity was possible
                    hasStarted = true;
                } catch (final Exception e) {
                    Timber.i(e, "Settings of other, active RCS client could not be "
                            + "launched due to missing permissions!");
                }
            } else {
                Timber.e("Settings of other, active RCS client failed!");
            }
            // launching the settings failed, assume the other client is still active
            if (!hasStarted && clientSettings.setValue(true)) {
                Timber.w("Other client's deactivation failed!");

                EventBus.getDefault().postSticky(new ClientActiveEvent(true));
            }
        } else { // no other active client any more
            Timber.d("Other client was no longer active");

            if (clientSettings.setValue(false)) {
                Timber.d("Other client deactivated");
                EventBus.getDefault().postSticky(new ClientActiveEvent(false));
            }
        }
    }

    @Nullable
    @Override
    public final CharSequence getOtherClientLabel() {
        // Besides returning the label, this refreshes clientSettings and may raise
        // ClientActiveEvent.
        ApplicationInfo otherClientAppInfo = findOtherRcsClient(context);
        final PackageManager pm = context.getPackageManager();
        if (otherClientAppInfo != null) { // another RCS client was found
            final CharSequence appLabel = pm.getApplicationLabel(otherClientAppInfo);
            if (clientSettings.setValue(true)) {
                EventBus.getDefault().postSticky(new ClientActiveEvent(true));
            }
            return appLabel;
        } else {
            if (clientSettings.setValue(false)) {
                EventBus.getDefault().postSticky(new ClientActiveEvent(false));
            }
            return null;
        }
    }

}
