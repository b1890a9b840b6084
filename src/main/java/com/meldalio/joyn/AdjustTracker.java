/*
 * Reports app events to the Adjust analytics SDK through its default instance. The constructor
 * builds the SDK configuration, starts the SDK, and turns it on or off from the anonymous-data
 * privacy preference. It then registers itself so later changes to that preference switch tracking
 * at runtime. Each public method is synchronized and returns early unless isTrackingEnabled
 * passes. Otherwise it either forwards an activity pause or resume, or picks an integer event code
 * that trackEventCode turns into an Adjust event token and sends.
 */
package com.meldalio.joyn;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.NetworkUtils2;
import timber.log.Timber;

/**
 * Implements the preference listener so the privacy setting can toggle tracking while the app
 * runs; each instance registers itself during construction.
 */
public final class AdjustTracker implements SharedPreferences.OnSharedPreferenceChangeListener {
    @NonNull
    private final Context context;
    @NonNull
    private final MultiClientController multiClientController;
    /**
     * Kept after the SDK starts so isTrackingEnabled can check that the configuration is still
     * present and valid before any SDK call.
     */
    @Nullable
    private final AdjustConfig adjustConfig;
    
    public AdjustTracker(@NonNull final Context context, @NonNull final MultiClientController multiClientController) {
        this.context = context;
        this.multiClientController = multiClientController;
        // The environment is fixed to production, and the log level is set before onCreate so the
        // SDK starts with warnings-only logging.
        this.adjustConfig = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production");
        this.adjustConfig.setLogLevel(LogLevel.WARN);
        Adjust.getDefaultInstance().onCreate(this.adjustConfig);
        // A missing preference counts as true, so tracking starts enabled until the user switches
        // the option off.
        final boolean booleanPref = JoynPreferences.getBooleanPref(context, "joyn_privacy_preferences_send_anonymous_data", true);
        Adjust.getDefaultInstance().setEnabled(booleanPref);
        // Registration comes after onCreate, so a change notification can only reach an SDK that
        // has already been started.
        context.getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }
    
    // Maps an internal event code to its Adjust event token and tracks it.
    private static void trackEventCode(final int eventCode) {
        String eventToken;
        // Any code without a case, including negative values, leaves the token null and nothing is
        // sent. For example, 120 selects its token and exactly one AdjustEvent is tracked.
        switch (eventCode) {
            default:
                eventToken = null;
                break;
            case 10:
                eventToken = "u9krbi";
                break;
            case 20:
                eventToken = "x9oh4o";
                break;
            case 30:
                eventToken = "tg1ist";
                break;
            case 40:
                eventToken = "xkx2ki";
                break;
            case 50:
                eventToken = "a3a6uu";
                break;
            case 60:
                eventToken = "5yh5d5";
                break;
            case 90:
                eventToken = "25enho";
                break;
            case 100:
                eventToken = "lua3t2";
                break;
            case 110:
                eventToken = "cwndkx";
                break;
            case 120:
                eventToken = "7v7gyl";
                break;
            case 130:
                eventToken = "rxt5ut";
                break;
            case 140:
                eventToken = "9bum6z";
                break;
        }
        if (eventToken != null) {
            final AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.getDefaultInstance().trackEvent(event);
        }
    }
    
    /**
     * All three conditions must hold: the SDK is enabled, the config is non-null, and the config
     * reports itself valid. A false result turns every public method below into a no-op.
     */
    private boolean isTrackingEnabled() {
        return Adjust.getDefaultInstance().isEnabled() && this.adjustConfig != null && this.adjustConfig.isValid();
    }
    
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Other keys are ignored, and the value is re-read with the same default of true that the
        // constructor uses.
        if ("joyn_privacy_preferences_send_anonymous_data".equals(key)) {
            Timber.v("Data preference update.", new Object[0]);
            final boolean booleanPref = JoynPreferences.getBooleanPref(this.context, "joyn_privacy_preferences_send_anonymous_data", true);
            // setEnabled runs only when the state actually differs, so rewriting the same value
            // leaves the SDK untouched.
            if (Adjust.getDefaultInstance().isEnabled() != booleanPref) {
                Adjust.getDefaultInstance().setEnabled(booleanPref);
            }
        }
    }
    
    /**
     * Synchronized on this tracker like the event methods, so lifecycle forwarding and event
     * tracking never interleave.
     */
    public final synchronized void onActivityPause() {
        if (!this.isTrackingEnabled()) {
            return;
        }
        Timber.v("Handle activity pause.", new Object[0]);
        Adjust.getDefaultInstance().onPause();
    }
    
    public final synchronized void onActivityResume() {
        if (!this.isTrackingEnabled()) {
            return;
        }
        Timber.v("Handle activity resume.", new Object[0]);
        Adjust.getDefaultInstance().onResume();
    }
    
    /**
     * true sends code 30 and false sends code 40; the check variant below uses 10 and 20, so the
     * two reports stay distinct.
     */
    public final synchronized void trackDtagJoynEnabled(final boolean enabled) {
        if (!this.isTrackingEnabled()) {
            return;
        }
        Timber.d("Tracking DTAG joyn enabled: %1$s", enabled);
        int eventCode;
        if (enabled) {
            eventCode = 30;
        }
        else {
            eventCode = 40;
        }
        trackEventCode(eventCode);
    }
    
    public final synchronized void trackDtagJoynEnabledCheck(final boolean enabled) {
        if (!this.isTrackingEnabled()) {
            return;
        }
        Timber.d("Tracking DTAG check joyn enabled: %1$s", enabled);
        int eventCode;
        if (enabled) {
            eventCode = 10;
        }
        else {
            eventCode = 20;
        }
        trackEventCode(eventCode);
    }
    
    /**
     * Wifi is tested first, so a device connected to both Wifi and mobile data reports 120; 140 is
     * sent only when neither is connected.
     */
    public final synchronized void trackNetworkCheck() {
        if (!this.isTrackingEnabled()) {
            return;
        }
        if (NetworkUtils2.isWifiConnected(this.context)) {
            Timber.d("Tracking DTAG check network Wifi enabled");
            trackEventCode(120);
        }
        else if (NetworkUtils2.isMobileConnected(this.context)) {
            Timber.d("Tracking DTAG check network 3G enabled");
            trackEventCode(130);
        }
        else {
            Timber.d("Tracking DTAG check network not enabled");
            trackEventCode(140);
        }
    }
    
    public final synchronized void trackOtherJoynAppCheck() {
        if (!this.isTrackingEnabled()) {
            return;
        }
        // A non-null label sends code 110, and a null label sends 90.
        if (this.multiClientController.getOtherClientLabel() != null) {
            Timber.d("Tracking other joyn app check: exist and is active");
            trackEventCode(110);
        }
        else {
            Timber.d("Tracking other joyn app check: not exists");
            trackEventCode(90);
        }
    }
}
