package com.meldalio.joyn.provisioning.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningManagerTest;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.sun.net.httpserver.HttpsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The operator's provisioning server asks for the phone number: the user, led there by the notification, types it in
 * and sends it, and the provisioning request that waits for it sends it to the server. Turned sideways, the screen
 * stays in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ProvisioningInputActivityTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The queries that reach the operator's provisioning server */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private ActivityController<ProvisioningInputActivity> screen;

    /** The operator's provisioning server asks for the number, and the user follows the notification to its screen */
    @Before
    public void openNumberScreen() throws Exception {
        // The app starts its monitors in the background
        for (int i = 0; i < 50 && !RcsApplication.getInstance().isCoreRunning(); i++) {
            Thread.sleep(100);
        }
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("262011234567891");
        shadowOf(telephony).setSimCountryIso("de");
        server = HttpsProvisioningManagerTest.startServer(queries, true);
        RcsSettings settings = RcsSettings.getInstance();
        settings.writeParameter("Autoconfig", "1");
        settings.writeParameter("SecondaryProvisioningAddress", "127.0.0.1:" + server.getAddress().getPort());
        settings.writeParameter("SecondaryProvisioningAddressOnly", "true");
        settings.writeParameter("ServerCertCheckEnabled", "false");
        settings.setServiceActivationState(true);
        CoreDispatcher.startServicesSilently();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        screen = Robolectric.buildActivity(
                ProvisioningInputActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        screens.add(screen);
    }

    /** Stops the server and closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        RcsSettings.getInstance().setServiceActivationState(false);
        if (server != null) {
            server.stop(0);
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    @Test
    public void typedNumberReachesTheProvisioningRequest() throws Exception {
        Activity activity = screen.get();
        ((EditText) activity.findViewById(R.id.provisioningMsisdnInput)).setText("+491701234567");
        activity.findViewById(R.id.provisioningMsisdnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        for (int i = 0; i < 100 && queries.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(queries.toString(), queries.get(1).endsWith("&msisdn=+491701234567"));
    }

    @Test
    public void numberScreenTurnedSidewaysStaysInFront() throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened so far
        }

        // The user turns the phone sideways before typing the number
        Configuration sideways = new Configuration(app.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(sideways);
        shadowOf(Looper.getMainLooper()).idle();

        // the number screen is shown again, with no other screen opened over it
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(screen.get().findViewById(R.id.provisioningMsisdnInput));
    }
}
