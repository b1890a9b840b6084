package com.meldalio.joyn.calls.precall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The pre-call screen of an activated service: the user chooses a subject, types it and calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class PreCallJobsTest {

    private static final String NUMBER = "+491605550177";

    private Application app;
    private ActivityController<PreCallActivity> screen;

    @Before
    public void openWithSubjectChosen() {
        app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        // The phone's own call app answers ACTION_CALL
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new ActivityInfo();
        phone.activityInfo.packageName = "com.android.phone";
        phone.activityInfo.name = "com.android.phone.OutgoingCallBroadcaster";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+49000000001", null)), phone);

        screen = Robolectric.buildActivity(PreCallActivity.class,
                PreCallActivity.createIntent(app, PhoneNumber.parse(NUMBER))).setup();
        screen.get().findViewById(R.id.precall_subject).performClick();
    }

    @After
    public void close() throws ReflectiveOperationException {
        screen.pause().stop().destroy();
        RcsSettings.getInstance().setServiceActivationState(false);
        // The contact's view model factory keeps the first application it is given in a static: the next test has another
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /**
     * Runs the main looper a task at a time through two seconds of its clock: true when it got through them and the screen
     * was neither laid out nor drawn in the last one. The subject's field keeps the focus, and as on a device its cursor
     * blinks every half second for as long: that task never leaves the looper.
     */
    private boolean idles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 2000;
        long[] drawn = {0};
        ViewTreeObserver.OnPreDrawListener pass = () -> {
            drawn[0] = SystemClock.uptimeMillis();
            return true;
        };
        screen.get().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(pass);
        for (int task = 0; task < 1000 && !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end; task++) {
            looper.runOneTask();
        }
        screen.get().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(pass);
        long next = looper.getNextScheduledTaskTime().toMillis();
        return (next == 0 || next > end) && drawn[0] < end - 1000;
    }

    @Test
    public void screenIdlesWithSubjectChosen() {
        // The menu's animation ends, the subject row shows and the app bar collapses: laid out once, the screen rests
        assertTrue(idles());
        assertNotNull(screen.get().findViewById(R.id.contact_profile_encall_form).findViewById(R.id.item_details));
    }

    @Test
    public void callWithSubjectReachesThePhone() {
        idles();
        EditText subject = screen.get().findViewById(R.id.contact_profile_encall_form).findViewById(R.id.item_details);
        subject.setText("Running late");
        screen.get().findViewById(R.id.contact_profile_action_call).performClick();
        idles();

        List<ShadowTelecomManager.OutgoingCallRecord> calls = shadowOf(app.getSystemService(TelecomManager.class))
                .getAllOutgoingCalls();
        assertEquals(1, calls.size());
        assertEquals(Uri.fromParts("tel", NUMBER, null), calls.get(0).address);
    }
}
