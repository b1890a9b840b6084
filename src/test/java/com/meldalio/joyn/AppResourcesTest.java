/*
 * Checks under Robolectric, with a plain Application, that resources the library code depends on
 * are wired as the tests expect: themes chosen by number, the general preferences screen and its
 * defaults, attribute positions in two styleables, and the app name id that AppResources exposes.
 * Each test gets its activity from themed(), so the chosen theme is in place before any view
 * inflates.
 */
package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.meldalio.rcslib.chatsession.AppResources;
import com.meldalio.rcslib.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppResourcesTest {

    public static final class GeneralSettings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.joyn_general_preferences);
        }
    }

    /**
     * The theme is set on the built but not yet created activity, so setup() creates it under that
     * theme; selector 1 yields a light theme and 3 a dark one, as the first test asserts.
     */
    private static AppCompatActivity themed(int themeSelector) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(ThemeUtils.getTheme(themeSelector));
        return controller.setup().get();
    }

    @Test
    public void appThemeHostsTheGeneralSettingsScreen() {
        AppCompatActivity activity = themed(1);
        assertFalse(ViewUtils.isDarkTheme(activity));
        assertTrue(ViewUtils.isDarkTheme(themed(3)));

        GeneralSettings settings = new GeneralSettings();
        // commitNow runs the transaction at once, so onCreatePreferences has inflated the screen
        // before findPreference is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // The cast also checks that the service key is a switch; any other preference type throws
        // and fails the test.
        SwitchPreferenceCompat service = (SwitchPreferenceCompat) settings.findPreference("joyn_preferences_service");
        assertNotNull(service);
        assertNotNull(settings.findPreference("joyn_preferences_clear_chats"));

        // RcsApplication seeds the defaults from the same screen.
        PreferenceManager.setDefaultValues(activity, R.xml.joyn_general_preferences, false);
        // Each fallback is the opposite of the expected default, so a key missing from the
        // defaults fails the assertion instead of passing by chance.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean("joyn_preferences_service", false));
        assertFalse(preferences.getBoolean("joyn_preferences_roaming", true));
    }

    @Test
    public void widgetsReadTheirAttributesAtTheIndexesTheCodeUses() {
        AppCompatActivity activity = themed(1);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.permText, "text")
                .addAttribute(R.attr.permButtonText, "button")
                .addAttribute(android.R.attr.gravity, "center")
                .build();
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.PermissionsView);
        // Positions 1, 7 and 0 are fixed here; a change to the PermissionsView attribute set that
        // moves them fails these assertions.
        assertEquals("button", a.getString(1));
        assertEquals("text", a.getString(7));
        assertTrue(a.hasValue(0));
        a.recycle();

        attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.famSideOfLabels, "right")
                .addAttribute(R.attr.famItemDelay, "70")
                .build();
        a = activity.obtainStyledAttributes(attrs, R.styleable.FloatingActionsMenu);
        // The enum name right resolves to 1, and the fallback 0 would show it unread.
        assertEquals(1, a.getInt(11, 0));
        // The fallback 35 differs from 70, so passing proves the attribute was read.
        assertEquals(70, a.getInt(6, 35));
        a.recycle();
    }

    @Test
    public void literalAppNameIdNamesTheAppName() {
        AppCompatActivity activity = themed(1);
        // The library's id must resolve to the same string as the app's own app_name.
        assertEquals(activity.getString(R.string.app_name), activity.getString(AppResources.StringResources.app_name));
    }
}
