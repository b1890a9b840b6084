package com.meldalio.joyn.provisioning.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.EditText;

import com.brasavik.rcs.provisioning.https.IHttpsProvisioningMSISDNInput;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.service.provisioning.ProvisioningHandler;

import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The provisioning asks for the phone number: the user, led there by the notification, types it in and sends it,
 * and the provisioning gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ProvisioningInputActivityTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    @Test
    public void typedNumberReachesTheProvisioning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts its monitors in the background
        for (int i = 0; i < 50 && !RcsApplication.getInstance().isCoreRunning(); i++) {
            Thread.sleep(100);
        }
        Field field = ProvisioningHandler.class.getDeclaredField("msisdnInput");
        field.setAccessible(true);
        IHttpsProvisioningMSISDNInput input = (IHttpsProvisioningMSISDNInput) field.get(CoreDispatcher.getProvisioningHandler());
        ExecutorService provisioning = Executors.newSingleThreadExecutor();
        Future<String> msisdn = provisioning.submit(() -> input.requestValue(app));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        ActivityController<ProvisioningInputActivity> screen = Robolectric.buildActivity(ProvisioningInputActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        screens.add(screen);
        Activity activity = screen.get();
        ((EditText) activity.findViewById(R.id.provisioningMsisdnInput)).setText("+491701234567");
        activity.findViewById(R.id.provisioningMsisdnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("+491701234567", msisdn.get(5, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
        provisioning.shutdown();
    }
}
