/*
 * Drives the terms screen the way the app opens it. The intent recorded by the static start call
 * is fed to a Robolectric activity, and the accept button of the dialog it shows is found by its
 * label and clicked. The RCS settings are then checked for the accepted flag, the version passed
 * in and an activated service. Each opened screen is kept so the teardown can pause and stop it.
 */
package com.meldalio.joyn.terms.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The terms the provisioning asks the user to accept: accepting them stores their version and activates the
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class TermsConditionsActivityTest {

    /**
     * Every controller a test builds is added here, so close stops it even when an assertion fails
     * first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    @Test
    public void acceptingStoresTheTermsVersionAndActivatesTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The last argument is the version the assertions below expect to find stored; the call
        // only records the start intent, which the next line takes back to build the screen.
        TermsConditionsActivity.start(app, true, "Terms", "Accept the terms of the service", "7");
        ActivityController<TermsConditionsActivity> screen = Robolectric.buildActivity(TermsConditionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        screens.add(screen);
        Activity activity = screen.get();
        // Idling the main looper lets the screen show its dialog before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The accept button is found by its label, searching the dialog window's whole view tree.
        withText(dialog.getWindow().getDecorView(), app.getString(R.string.terms_accept)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RcsSettings.getInstance().isProvisioningTermsAccepted());
        assertEquals("7", RcsSettings.getInstance().getProvisioningVersion());
        assertTrue(RcsSettings.getInstance().isServiceActivated());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals the given string, or null when none does; contentEquals compares against
     * any CharSequence, so styled text still matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // For a view that is not a group, the instanceof test in the condition ends the loop
        // before any child is read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
