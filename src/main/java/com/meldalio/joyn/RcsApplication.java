/*
 * Application class that, when the process starts, builds the dependency components, migrates and
 * resets stored preferences, installs the global image loader and registers broadcast receivers,
 * then starts the core on a background executor. A static instance set in the constructor gives
 * the rest of the app the components and a FeatureManager; the start, stop, pause, resume and
 * reconnect methods delegate to that manager and do nothing while it is null. The memory callbacks
 * clear the image caches, and termination stops the manager.
 */
package com.meldalio.joyn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.support.v7.preference.PreferenceManager;
import android.telecom.TelecomManager;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.meldalio.joyn.di.ApiModule;
import com.meldalio.joyn.calls.CallComponents;
import com.meldalio.joyn.common.ImageRequestHandler;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.contacts.ContactsModule;
import com.meldalio.joyn.ipcall.IpCallModule;
import com.meldalio.joyn.multiclient.MultiClientChangeReceiver;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.terms.TermsModule;
import com.meldalio.joyn.webaccess.DaggerWebAccessComponent;
import com.meldalio.joyn.webaccess.WebAccessComponent;
import com.meldalio.joyn.webaccess.WebAccessModule;
import com.meldalio.rcslib.core.CoreDispatcher;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import timber.log.Timber;

public class RcsApplication extends MultiDexApplication implements Runnable {

    private static RcsApplication instance;

    /**
     * Reads the field of the static instance, so this depends on onCreate having run; before that
     * the field is still null.
     */
    @NonNull
    public static ActivityComponentInjector getRcsComponent() {
        return instance.rcsComponent;
    }

    @NonNull
    public static WebAccessComponent getWebAccessComponent() {
        return instance.webAccessComponent;
    }

    /**
     * Checks, if the app is connected to the Core.
     *
     * @return true, if connected to the core, false otherwise.
     */
    @SuppressWarnings("unused")
    public static boolean isConnected() {
        // The result comes only from ActivityTracker2.hasVisibleActivity, that is, from whether
        // some activity is visible.
        return ActivityTracker2.hasVisibleActivity();
    }

    /**
     * Created in onCreate and started on the executor in run; each control method below checks it
     * for null first.
     */
    private FeatureManager coreController;

    public static RcsApplication getInstance() {
        return instance;
    }

    private ActivityComponentInjector rcsComponent;
    private WebAccessComponent webAccessComponent;

    public RcsApplication() {
        super();
        instance = this;
        ProcessLifecycleTracker.register(this);
    }

    public final ActivityComponentInjector getLocalRcsComponent() {
        return rcsComponent;
    }

    public final WebAccessComponent getLocalWebAccessComponent() {
        return webAccessComponent;
    }

    /**
     * Checks if Joyn core is currently running.
     *
     * @return true if running
     */
    @SuppressWarnings("unused")
    public final boolean isCoreRunning() {
        // False until onCreate has created the manager; after that, whatever its isStarted
        // reports.
        return coreController != null && coreController.isStarted();
    }

    @SuppressWarnings("unused")
    public final void finishApplication() {
        Timber.i("finishApplication");
        // stopCore runs first, then ActivityTracker2.finishAll.
        stopCore();
        RcsApplication.getRcsComponent().getActivityTracker();
        ActivityTracker2.finishAll();
    }

    /**
     * Stops core
     */
    public final void stopCore() {
        if (coreController != null) {
            coreController.registerService();
        }
    }

    /**
     * Starts the core.
     */
    public final void startCore() {
        if (coreController != null) {
            coreController.activateService();
        }
    }

    @SuppressWarnings("unused")
    public final void reconnect(boolean setupVolte, boolean setupIpcall, boolean forceXdmRequest, boolean forcePublishing) {
        if (coreController != null) {
            // The four flags pass unchanged, in the same order, to refreshFeatures.
            coreController.refreshFeatures(setupVolte, setupIpcall, forceXdmRequest, forcePublishing);
        }
    }

    /**
     * Pauses the core.
     */
    public final void pauseCore() {
        if (coreController != null) {
            coreController.enableAgnosticMode();
        }
    }

    public final void resumeCore() {
        if (coreController != null) {
            coreController.disableAgnosticMode();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every log call of the app goes through Timber: plant the tree that writes to android.util.Log.
        Timber.plant(new Timber.DebugTree());

        CoreDispatcher.init(this, ProcessLifecycleTracker.INSTANCE);

        // A single BaseModule is shared by both components below, so both get the same application
        // context.
        BaseModule baseModule = new BaseModule(this);
        rcsComponent = AppComponent.getBuilder()
                .setBaseModule(baseModule)
                .setCallsModule(new CallComponents())
                .setPlatformModule(new AppModule())
                .setContactsModule(new ContactsModule())
                .setApiModule(new ApiModule())
                .setIpCallModule(new IpCallModule())
                .setTermsModule(new TermsModule())
                .build();

        webAccessComponent = DaggerWebAccessComponent.builder()
                .setBaseModule(baseModule)
                .setWebAccessModule(new WebAccessModule())
                .build();

        // Created after both components; run later starts it off the main thread.
        coreController = new FeatureManager(this);

        // Initialize the UserManager early via reflection
        try {
            final Method userManagerGet =
                    UserManager.class.getMethod("get", Context.class);
            userManagerGet.setAccessible(true);
            // The method is static, so the receiver is null; any failure, including a missing
            // method, is swallowed and startup goes on.
            userManagerGet.invoke(null, this);
        } catch (final Throwable ignored) {
        }

        // Setup specific default values in user joyn preferences
        PreferenceManager.setDefaultValues(this, R.xml.joyn_general_preferences, false);

        boolean userPreferencesUpgraded = JoynPreferences.getBooleanPref(this, "user_preferences_upgraded", false);
        // Copies values from the "Joyn-Prefs" file into the default shared preferences under new
        // keys, each with its own fallback when the old key is absent; for example, a missing
        // "pref_joyn_sound_notification_enabled" writes true to
        // "joyn_preferences_sound_notification".
        if (userPreferencesUpgraded) {
            // transfer user preferences
            SharedPreferences preferences = getSharedPreferences("Joyn-Prefs", MODE_PRIVATE);
            SharedPreferences defaultPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = defaultPreferences.edit();

            editor.putBoolean("joyn_preferences_extended_sms_joyn_sms_notification",
                    preferences.getBoolean("pref_joyn_sms_notification_enabled", true));
            editor.putBoolean("joyn_preferences_extended_sms_delivery_notification",
                    preferences.getBoolean("pref_joyn_sms_delivery_notification_enabled", false));
            editor.putBoolean("joyn_preferences_extended_sms_auto_retrieve_mms",
                    preferences.getBoolean("joyn_preferences_extended_sms_auto_retrieve_mms", true));
            editor.putBoolean("joyn_preferences_extended_sms_auto_retrieve_mms_roaming",
                    preferences.getBoolean("joyn_preferences_extended_sms_auto_retrieve_mms_roaming", false));
            editor.putBoolean("joyn_preferences_vibration_notification",
                    preferences.getBoolean("pref_joyn_vibration_notification_enabled", true));
            editor.putBoolean("joyn_preferences_sound_notification",
                    preferences.getBoolean("pref_joyn_sound_notification_enabled", true));
            editor.putBoolean("joyn_preferences_pending_messages_notification",
                    preferences.getBoolean("pref_joyn_led_notification_enabled", true));
            // mark user-preferences transferred
            editor.putBoolean("user_preferences_upgraded", true);
            // commit writes synchronously, so the copied values are stored before onCreate
            // continues.
            editor.commit();
        }

        // Fix user settings after upgrading from an old version
        int lastAppVersion = JoynPreferences.getIntPref(this, "pref_last_app_version_code", 0);
        // The stored code defaults to 0, so a first run, or a stored code below 10000, resets the
        // SMS integration info flag.
        if (lastAppVersion < 10000){
            JoynPreferences.setSmsIntegrationInfoDismissed(this, false);
        }

        // Update the last application version code if version has changed
        int versionCode = IntentLauncher.getVersionCode(this);
        // Example: stored 9000 and current 12000 resets the SMS info above, sets the chat
        // background to 1 and stores 12000. A downgrade stores the lower code without resetting
        // the background, and equal codes change nothing.
        if (lastAppVersion != versionCode){
            if (versionCode > lastAppVersion){
                JoynPreferences.setChatBackground(this, 1); // Reset chat background after updating
            }
            JoynPreferences.putIntPref(this, "pref_last_app_version_code", versionCode);
        }

        // Checks high messaging user if dialog should be shown
        int ratingDialogCounter = JoynPreferences.getIntPref(this, "pref_rating_dialog_display_counter", 0);
        int ratingSentMessagesCounter = JoynPreferences.getIntPref(this, "pref_rating_sent_msgs_counter", 0);
        // Example: a dialog shown 2 times with 10 messages sent clears the dismissed flag; a count
        // of 3 displays, or fewer than 10 messages, leaves it as it is.
        if (ratingDialogCounter < 3 && ratingSentMessagesCounter >= 10) {
            // Reset rating dialog dismissed flag
            JoynPreferences.setRatingDialogDismissed(this, false);
        }

        try {
            // Install the global Picasso instance
            Picasso picasso = new Picasso.Builder(this)
                    .addRequestHandler(new ImageRequestHandler(this)).loggingEnabled(false).
                            listener(new PicassoErrorListener(this)).build();
            // Picasso allows only one singleton and throws IllegalStateException if one is already
            // set; the catch logs that and startup continues.
            Picasso.setSingletonInstance(picasso);
        } catch (Exception ignore) {
            Timber.v(ignore);
        }

        // Toggle the DefaultCallApp component
        if (!IntentLauncher.isBeforeMarshmallow()) {
            // Enabled when shouldUseDualSimWorkaround is true and disabled otherwise; skipped
            // entirely when isBeforeMarshmallow reports true.
            IntentLauncher.setComponentEnabled(this, "com.meldalio.joyn.DefaultCallApp", IntentLauncher.shouldUseDualSimWorkaround());
        }

        // Reset airplane mode info dismissed flag if it was set
        if (JoynPreferences.getBooleanPref(this, "airplane_mode_info_dismissed", false)){
            // This reset happens on every start, not only when AirplaneModeReceiver sees the mode
            // turned off.
            JoynPreferences.setAirplaneModeInfoDismissed(this, false);
        }

        // Register airplane mode receiver
        registerReceiver(new AirplaneModeReceiver(), new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        // Monitor changes in default dialer/messaging apps programmatically
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registered only from Android N on; the receiver is tied to the application context
            // and so lasts as long as the process.
            final IntentFilter filter = new IntentFilter();
            filter.addAction(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED);
            filter.addAction(Telephony.Sms.Intents.ACTION_DEFAULT_SMS_PACKAGE_CHANGED);
            registerReceiver(new MultiClientChangeReceiver(), filter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            // Only on N_MR1 or later, matching the @RequiresApi on BaseModule's shortcut factory.
            getInstance().getRcsComponent().getDynamicShortcutManager().load();
        }

        // run executes on this pool, so coreController.start stays off the main thread;
        // coreController was assigned earlier in onCreate and is non-null there.
        final Executor executor = getInstance().getRcsComponent().getScheduledExecutor();
        executor.execute(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Timber.w("onLowMemory, clearing picasso and glide caches");
        com.squareup.picasso.af.a(rcsComponent.getPicasso());
        // Glide's clearMemory must run on the main thread, where these application callbacks are
        // delivered.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Timber.i("%1$s client was terminated.", IntentLauncher.getVersionName(this));
        if (coreController != null) {
            coreController.stop();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Timber.w("onTrimMemory, level %d", level);
        // TRIM_MEMORY_RUNNING_MODERATE is the lowest trim level, so any level reported, whether 5,
        // 20 or 80, triggers the full cache clear.
        if (level >= TRIM_MEMORY_RUNNING_MODERATE) {
            onLowMemory();
        }
    }

    @Override
    public void run() {
        try {
            Timber.i("%1$s client is starting!", IntentLauncher.getVersionName(this));
            // If start throws, finally still posts the event and the exception then passes to the
            // executor, so subscribers hear about startup whether it succeeded or not.
            coreController.start();
        } finally {
            EventBus.getDefault().post(new EmptyHolderG());
        }
    }

}
