package com.meldalio.joyn.preferences.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.view.ViewGroup;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.preferences.ui.activities.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The service settings screen, opened as the drawer's "Service" entry opens it: its switches store what the user
 * turns on or off in the RCS settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ServiceSettingsFragmentTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    private PreferenceFragmentCompat open() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.General, context)).setup();
        screens.add(screen);
        PreferencesActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preferencesContainer);
    }

    @Test
    public void turningTheServiceOnStoresItsActivation() throws InterruptedException {
        // On a phone with a SIM the service runs only while the app is the default SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The settings are the process's: an earlier test in this one may have left the service on
        RcsSettings.getInstance().setServiceActivationState(false);
        TwoStatePreference service = (TwoStatePreference) open().findPreference("joyn_preferences_service");
        assertFalse(service.isChecked());

        service.performClick();
        for (int i = 0; i < 50 && !RcsSettings.getInstance().isServiceActivated(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(RcsSettings.getInstance().isServiceActivated());
    }

    @Test
    public void turningRoamingOffStoresIt() {
        TwoStatePreference roaming = (TwoStatePreference) open().findPreference("joyn_preferences_roaming");
        assertTrue(roaming.isChecked());

        roaming.performClick();
        assertFalse(RcsSettings.getInstance().isRoamingAuthorized());
    }

    @Test
    public void turnedScreenShowsOneSettingsList() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.General, context)).setup();
        screens.add(screen);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = screen.get().findViewById(R.id.preferencesContainer);
        assertEquals(1, container.getChildCount());
    }
}
