/*
 * Runs the call composer's pre-call flow under the Phone application with Robolectric. The first
 * test turns the service on, records call-composer support for one number and broadcasts a new
 * outgoing call to it. After running the main looper, it expects the stand-alone pre-call screen
 * to be started with that number. The second test opens that screen directly with a proximity
 * sensor present, reports a near reading, pauses the screen and advances the looper's clock, then
 * expects the telecom service to hold no outgoing call.
 */
package com.meldalio.joyn.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.calls.precall.ui.activities.StandalonePreCallActivity;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * A call dialed on the phone's own dialer to a contact with call composer: the app holds it back and shows its
 * stand-alone pre-call screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class NativeCallPreCallTest {

    /**
     * The same string keys the stored capabilities, goes into the broadcast, and is expected back
     * in the started screen's extra.
     */
    private static final String BUDDY = "+4915188888888";

    @Test
    public void dialedCallOpensStandalonePreCall() {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setCallComposerSupport(true);
        // Stamps the capabilities with the current time rather than leaving the timestamp unset.
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);

        // The phone tells of the outgoing call before it places it
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, BUDDY),
                null);
        // Runs what the broadcast queued on the main looper; without this, the receivers may not
        // have run when the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the oldest started activity not yet taken; if nothing was started, this is null
        // and the next line fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StandalonePreCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BUDDY, started.getStringExtra("phoneNumber"));
        // Sets the activation flag back off, undoing the first step of the test.
        RcsSettings.getInstance().setServiceActivationState(false);
    }

    @Test
    public void preCallLeftWhileHeldToTheEarPlacesNoCall() {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        // The phone's own call app answers ACTION_CALL
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new ActivityInfo();
        phone.activityInfo.packageName = "com.android.phone";
        phone.activityInfo.name = "com.android.phone.OutgoingCallBroadcaster";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+49000000001", null)), phone);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A reading of 0, sent below, lies under this maximum of 5, which proximity listeners
        // commonly read as near: the phone held at the ear.
        shadowOf(proximity).setMaximumRange(5f);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(proximity);
        // setup takes the screen through create, start and resume with an intent built for the
        // parsed number, so the screen is resumed before the reading is sent.
        ActivityController<StandalonePreCallActivity> screen = Robolectric.buildActivity(StandalonePreCallActivity.class,
                StandalonePreCallActivity.createIntent(app, PhoneNumber.parse(BUDDY))).setup();

        // The phone goes to the ear, and the user leaves the screen before the 1.5 s after which it would call
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        // Pausing comes before any looper time passes, so the screen is left while the delayed
        // call is still pending.
        screen.pause();
        // Advances the main looper's clock by 2 s, past the 1.5 s delay, so a call still posted
        // after the pause would run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The telecom shadow records each placed call; an empty list means leaving the screen
        // stopped the pending call.
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
        // Finishes the lifecycle begun by setup.
        screen.stop().destroy();
        RcsSettings.getInstance().setServiceActivationState(false);
    }
}
