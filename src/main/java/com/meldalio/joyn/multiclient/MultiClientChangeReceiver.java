package com.meldalio.joyn.multiclient;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telecom.TelecomManager;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.RcsApplication;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Broadcast receiver for changes of the default dialer and of the default SMS app.
 * Each change is posted via EventBus.
 */
@TargetApi(Build.VERSION_CODES.N)
public class MultiClientChangeReceiver extends BroadcastReceiver {

    /**
     * Posts an event for the changed default app. On a changed default SMS app the multi client
     * check is run again and the core is stopped if the check returns true.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null or unrelated action matches neither branch, because equals is called on the
        // constant, so such intents are ignored.
        if (TelecomManager.ACTION_DEFAULT_DIALER_CHANGED.equals(intent.getAction())) {
            Timber.d("Default dialer changed!");
            EventBus.getDefault().post(new DefaultDialerChangedEvent());
        } else if (Telephony.Sms.Intents.ACTION_DEFAULT_SMS_PACKAGE_CHANGED.equals(intent.getAction())) {
            Timber.d("Default sms app changed!");
            // The check runs before DefaultSmsChangedEvent, so the core is already stopped when
            // subscribers get that event. A dialer change never runs the check.
            if (RcsApplication.getRcsComponent().getMultiClientController()
                    .checkServiceActivation(RcsSettings.getInstance().isServiceActivated())) {
                RcsApplication.getInstance().stopCore();
            }
            EventBus.getDefault().post(new DefaultSmsChangedEvent());
        }
    }

}
