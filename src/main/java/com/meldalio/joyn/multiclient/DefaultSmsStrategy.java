/*
 * Decides multi client availability on Android N and newer from whether this app is the default
 * SMS app. The state sits in an AtomicBoolean seeded from a stored preference.
 * checkServiceActivation, launchDeactivation and getOtherClientLabel all update it through
 * setDefaultSmsApp, which persists changes and posts sticky events carrying the negated flag,
 * while isServiceAvailable reads it.
 */
package com.meldalio.joyn.multiclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.support.annotation.Nullable;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.preferences.JoynPreferences;
import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import timber.log.Timber;

/**
 * Implementation of a strategy with default sms app
 */
@TargetApi(Build.VERSION_CODES.N)
final class DefaultSmsStrategy implements MultiClientStrategy {

    private final AtomicBoolean defaultSmsApp;
    private Context context;

    DefaultSmsStrategy(Context context) {
        this.context = context;

        // Starts from the persisted value, false when nothing is stored, so the state survives
        // restarts.
        defaultSmsApp = new AtomicBoolean(JoynPreferences.getBooleanPref(context, "pref_default_messaging_app", false));
    }

    private void setDefaultSmsApp(boolean value) {
        // The swap only succeeds when the flag really flips. With false stored,
        // setDefaultSmsApp(true) writes true and posts ClientActiveEvent(false), and a second call
        // with true fails the swap and posts ClientInactiveEvent(false). Being sticky, the latest
        // event also reaches later subscribers.
        if (defaultSmsApp.compareAndSet(!value, value)) {
            JoynPreferences.putBooleanPref(context, "pref_default_messaging_app", value);
            EventBus.getDefault().postSticky(new ClientActiveEvent(!value));
        } else {
            EventBus.getDefault().postSticky(new ClientInactiveEvent(!value));
        }
    }

    @Override
    public final void showMultiClientDialog(Activity activity) {
        launchDeactivation();
    }

    @Override
    public final boolean isServiceAvailable() {
        return DeviceUtils.isXmsSupported() && !defaultSmsApp.get();
    }

    @Override
    public final boolean checkServiceActivation(boolean serviceEnabled) {
        if (DeviceUtils.isXmsSupported()) { // only check the default sms app status on sim-ready devices
            // Stores the live default SMS app status first, so the isServiceAvailable call below
            // reads the fresh value.
            setDefaultSmsApp(AppUtils.isDefaultSmsApp(context));
            return isServiceAvailable();
        }
        // Devices without XMS support never report the service as available.
        return false;
    }

    @Override
    public final void launchDeactivation() {
        if (!DeviceUtils.isXmsSupported()) {
            Timber.w("Not sim-ready device.");
        } else {
            if (AppUtils.isDefaultSmsApp(context)) {
                // already the default sms app, only update the stored state
                setDefaultSmsApp(true);
            } else {
                // If the user changes the default here, the stored state is refreshed when
                // MultiClientChangeReceiver gets the default SMS change broadcast.
                final Intent dialogIntent = IntentFactory.newDefaultSmsAppIntent(context);
                context.startActivity(dialogIntent);
            }
        }
    }

    @Nullable
    @Override
    public final CharSequence getOtherClientLabel() {
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        // A match records this app as not default and returns that app's label. No match,
        // including a null default package, records it as default and returns null.
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (applicationInfo.packageName.equals(defaultSmsPackage)) {
                CharSequence applicationLabel = context.getPackageManager().getApplicationLabel(applicationInfo);
                setDefaultSmsApp(false);
                return applicationLabel;
            }
        }
        // no installed application matches the default sms package
        setDefaultSmsApp(true);
        return null;
    }

}
