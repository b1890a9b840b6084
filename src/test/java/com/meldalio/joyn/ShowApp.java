/*
 * Runs the app on Robolectric's Android. The Phone application prepares the device before
 * RcsApplication.onCreate runs: it grants the permissions, sets the IMEI, SIM and Android id,
 * starts the device and web services, creates the content providers, clears the statics that keep
 * an earlier application, and writes the operator's settings. Launcher activates the subscriber,
 * opens the launcher activity, and follows the activities each screen starts, printing each
 * screen's visible view tree. main starts an IMS network when the imsnetwork property is unset,
 * runs Launcher through JUnitCore, and exits with 0 on success and 1 on failure.
 */
package com.meldalio.joyn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Starts the app as the launcher does, on Robolectric's Android, and prints each screen it opens with the views it shows: {@code mvn -q test-compile exec:java}.
 */
public final class ShowApp {

    /**
     * The app on a phone that has an IMEI and an Android id (the settings store's key comes from it), its user having
     * allowed what the app asks for
     */
    public static final class Phone extends RcsApplication {
        /**
         * Every step before super.onCreate prepares state that the app's own start reads:
         * permissions, telephony, the Android id, providers and settings.
         */
        @Override
        public void onCreate() {
            try {
                // Grants every permission that the app's manifest requests, as if the user had
                // allowed each one.
                shadowOf(this).grantPermissions(getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
            // insertSim does nothing unless the imsnetwork system property is set.
            Subscriber.insertSim(this);
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            device.Device.install(this, imsnetwork.MmscServer.start(Subscriber.number()));
            // The network takes the GIF search and maps hosts to their stand-ins
            webservices.WebServices.start();
            try {
                // As the system does, the app's providers are made on the main thread before the app starts
                for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    // An authority attribute may list several names separated by ";", so only the
                    // first is used; the client is closed at once, because only the provider's
                    // creation is needed.
                    getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            try {
                // A process has one application: the settings, the view model factory and the missed calls observer
                // keep the first one they are given in a static, and its event buses start with no sticky event
                java.lang.reflect.Field settings = com.brasavik.rcs.provider.settings.RcsSettings.class
                        .getDeclaredField("instance");
                settings.setAccessible(true);
                // Robolectric gives each test a new Application in the same JVM, so a stale
                // singleton would still hold the previous test's application.
                settings.set(null, null);
                org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
                java.lang.reflect.Field bus = com.meldalio.rcslib.core.EventBusUtils.class.getDeclaredField("instance");
                bus.setAccessible(true);
                // The bus field stays null until something first asks for it, so it is only
                // cleared when it exists.
                if (bus.get(null) != null) {
                    ((org.greenrobot.eventbus.EventBus) bus.get(null)).removeAllStickyEvents();
                }
                java.lang.reflect.Field factory = android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class
                        .getDeclaredField("sInstance");
                factory.setAccessible(true);
                factory.set(null, null);
                java.lang.reflect.Field observer = com.meldalio.joyn.launcher.MissedCallsObserver.class
                        .getDeclaredField("sInstance");
                observer.setAccessible(true);
                observer.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // This runs after the settings singleton is cleared, so the createInstance call inside
            // configure builds settings on this application.
            Subscriber.configure(this);
            super.onCreate();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Phone.class)
    public static final class Launcher {
        @Test
        public void show() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // activate can wait up to 90 s for registration before it reports.
            System.out.println("== " + Subscriber.number() + (Subscriber.activate() ? " registered" : " not registered"));
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first activity that answers the launcher intent; get(0) throws if the app
            // declares none.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            Intent intent = main.setComponent(new ComponentName(app, launcher.activityInfo.name));
            // Follows at most four screens, and stops earlier when a screen starts no further
            // activity.
            for (int screen = 0; intent != null && screen < 4; screen++) {
                ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                // For an activity-alias, targetActivity names the class that is actually
                // instantiated.
                String name = info.targetActivity != null ? info.targetActivity : info.name;
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                        .setup().get();
                // Advances the looper's clock by 5 s so delayed work, such as a splash screen's
                // redirect, runs before the views are printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                System.out.println("== " + intent.getComponent().getClassName() + " (" + name + ")");
                print(activity.getWindow().getDecorView(), "  ");
                // Returns null when nothing was started, which ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }

        /**
         * Depth-first, indenting two spaces per level; a view that is not VISIBLE is skipped
         * together with its children.
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String id = "";
            try {
                // View.NO_ID is -1, so only positive ids are looked up as resource names.
                id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
            } catch (android.content.res.Resources.NotFoundException generated) {
                // An id made at run time has no name
            }
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("imsnetwork") == null) {
            // The property is read by Subscriber.insertSim and configure inside the Robolectric
            // run in this same JVM, so it must be set before runClasses.
            System.setProperty("imsnetwork", imsnetwork.ImsNetwork.start().address());
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
