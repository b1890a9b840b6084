/*
 * Launches calls for a single number, configured through Builder with an optional activity, a
 * pre-call flag and an optional not-supported message. startCall() first looks for an existing
 * call with the number and surfaces the in-call UI instead of dialing. Otherwise it either places
 * a default call directly or delegates to startCall(callbacks). That method needs CALL_PHONE,
 * opens the pre-call screen when supportsCallComposer allows, falls back to a default call when it
 * does not, and then runs the callbacks.
 */
package com.meldalio.joyn.calls.precall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.lang.ref.WeakReference;
import timber.log.Timber;

/**
 * Starts a call with a number: through the pre-call activity when the number supports
 * call composer, otherwise as a direct call. If no activity is set or it is gone,
 * the application context is used instead.
 */
public final class PreCallLauncher {

    private PhoneNumber number;
    private boolean usePreCall;
    @StringRes
    private Integer messageRes;
    /**
     * Held weakly so the launcher does not keep the activity alive; null when the builder had no
     * activity.
     */
    private final WeakReference<Activity> activityRef;

    private PreCallLauncher(Builder builder) {
        activityRef = builder.activity != null
                ? new WeakReference<>(builder.activity)
                : null;
        number = builder.number;
        usePreCall = builder.usePreCall;
        messageRes = builder.messageRes;
    }

    /**
     * A fluent builder for {@link PreCallLauncher}.
     */
    public static final class Builder {

        private PhoneNumber number;
        private Activity activity;
        private boolean usePreCall;
        @StringRes
        private Integer messageRes;

        public Builder(PhoneNumber number) {
            this.number = number;
        }

        /**
         * The only way to set messageRes; without it an unsupported number falls back to a default
         * call with no toast.
         */
        public Builder setNotSupportedMessage() {
            messageRes = R.string.call_log_pre_call_not_supported;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUsePreCall(boolean usePreCall) {
            this.usePreCall = usePreCall;
            return this;
        }

        public PreCallLauncher build() {
            return new PreCallLauncher(this);
        }
    }

    /**
     * Checks if the provided number supports any type of call composer
     *
     * @param number {@link PhoneNumber}
     * @return True if the service is activated, enriched calling is supported and any call
     * composer is supported for the number, false otherwise
     */
    public static boolean supportsCallComposer(@NonNull final PhoneNumber number) {
        final RcsSettings rcsSettings = RcsSettings.getInstance();
        // Capabilities are looked up only when the service is activated, enriched calling is
        // supported and the number is valid.
        if (rcsSettings.isServiceActivated() && rcsSettings.isEnrichedCallSupported() && number.isValid()) {
            final Capabilities capabilities = RcsApplication.getRcsComponent().getCoreApi().getCapabilities(number);
            // No known capabilities for the number count as no call composer support.
            if (capabilities != null) {
                return capabilities.isAnyCallComposerSupported();
            }
        }
        return false;
    }

    public boolean startCall() {
        // An existing call with this number makes startCall return false whatever usePreCall is.
        if(CallHelper.isInCallWithNumber(RcsApplication.getInstance(), number)) {
            Timber.i("Can't start new call with %1$s because there is a call already.",
                           number);
            // If the in-call screen is already visible, nothing more is shown.
            if(!ActivityTracker2.isActivityVisible(InCallCallback.class)){
                // When another activity is in front, a local broadcast asks it to show the active
                // call; otherwise CallCommanderActivity is started directly.
                if(ActivityTracker2.hasVisibleActivity()){
                    Intent intent = new Intent("com.meldalio.joyn.call.intents.show_active");
                    intent.setPackage(RcsApplication.getInstance().getPackageName());
                    LocalBroadcastManager.getInstance(RcsApplication.getInstance()).sendBroadcast(intent);
                } else {
                    Context context = activityRef != null ? activityRef.get() : null;
                    // Falls back to the application context when no activity was given or it has
                    // been collected.
                    context = context != null ? context : RcsApplication.getInstance();
                    context.startActivity(CallCommanderActivity.createIntent(context));
                }
            }
            return false;
        }
        if (usePreCall) {
            // An empty array means no callbacks run afterwards.
            return startCall(new Runnable[0]);
        } else {
            final Activity activity = activityRef != null ? activityRef.get() : null;
            final ContextWrapper contextWrapper = activity != null
                    ? activity
                    : RcsApplication.getInstance();
            // This path returns true whatever startCallDefault reports, unlike the fallback in
            // startCall(callbacks), which returns its result.
            CallHelper.startCallDefault(contextWrapper, number);
            return true;
        }
    }

    public boolean startCall(@Nullable final Runnable... callbacks) {
        // Checked first; on failure no activity starts and the callbacks are not run.
        if (!AppUtils.hasPermissions(RcsApplication.getInstance(), Manifest.permission.CALL_PHONE)) {
            Timber.e("Can't start call. Missing CALL_PHONE permission");
            return false;
        }

        if (supportsCallComposer(number)) {
            // The slide animation applies only when starting from an activity; the
            // application-context branch starts without options.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(RcsApplication.getInstance(),
                    R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            final Activity clientActivity = activityRef != null ? activityRef.get() : null;
            if (clientActivity == null) {
                RcsApplication.getInstance().startActivity(PreCallActivity.createIntent(RcsApplication.getInstance(), number));
            } else {
                ActivityCompat.startActivity(clientActivity, PreCallActivity.createIntent(clientActivity, number), options.toBundle());
            }
            // Callbacks run synchronously on the caller's thread, right after startActivity
            // returns.
            for (Runnable callback : callbacks) {
                callback.run();
            }

            return true;
        } else {

            final ContextWrapper fallbackContext;
            // The toast appears only if setNotSupportedMessage was called on the builder.
            if (messageRes != null) {
                Toast.makeText(RcsApplication.getInstance(), messageRes, Toast.LENGTH_SHORT)
                        .show();
            }
            final Activity activity = activityRef != null ? activityRef.get() : null;
            fallbackContext = activity != null
                    ? activity
                    : RcsApplication.getInstance();

            // Callbacks run after the default call whatever its result, and that result is
            // returned.
            final boolean result = CallHelper.startCallDefault(fallbackContext, number);
            for (Runnable callback : callbacks) {
                callback.run();
            }

            return result;
        }
    }
}
