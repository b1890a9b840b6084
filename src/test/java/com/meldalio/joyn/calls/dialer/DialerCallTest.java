/*
 * Tests the dialer screen under the Phone application with Robolectric. The first test registers
 * the phone's call app for ACTION_CALL, types a number into the dialer, presses the call button
 * and expects exactly one outgoing call to that number in the telecom shadow. The second test adds
 * a contact, opens the dialer by ACTION_DIAL and taps the keys for the name's letters with real
 * touch events. It then polls the result list until the contact appears. The tap helper builds a
 * down and an up event at the view's centre.
 */
package com.meldalio.joyn.calls.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.calls.EnrichedCallJobsTest;
import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

/**
 * A number typed on the dialer and the call button pressed: the phone places a call to it (no call composer without a
 * registered service, so the call goes straight to the telecom service).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class DialerCallTest {

    @Test
    public void dialedNumberIsCalled() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own call app answers ACTION_CALL
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new ActivityInfo();
        phone.activityInfo.packageName = "com.android.phone";
        phone.activityInfo.name = "com.android.phone.OutgoingCallBroadcaster";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+49000000001", null)), phone);

        // An explicit intent to the dialer, with no action or data.
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class,
                new Intent(app, DialerActivity.class)).setup();
        DialerActivity activity = dialer.get();
        // Runs what the screen posted while setting up, before the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.dialer_number)).setText("+491605550123");
        activity.findViewById(R.id.dialer_fab_call).performClick();
        // Runs what the click posted, since the call may be placed from a queued task rather than
        // inside the click.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowTelecomManager.OutgoingCallRecord> calls = shadowOf(app.getSystemService(TelecomManager.class))
                .getAllOutgoingCalls();
        // Exactly one call is expected: none, or a second one, fails the test.
        assertEquals(1, calls.size());
        // The call's address is the typed number as a tel URI, unchanged from what was typed.
        assertEquals(Uri.fromParts("tel", "+491605550123", null), calls.get(0).address);
        dialer.pause().stop().destroy();
    }

    /**
     * The dialer opened first, by another app's ACTION_DIAL, finds a contact by the digits of its name's letters, typed
     * by tapping the keys
     */
    @Test
    public void dialerOpenedFirstFindsAContactByT9Digits() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ContactListFragmentTest.addContact(app, "Anna", "Berg", "+491701234567");
        // ACTION_DIAL with no data, as another app would send it; the check below shows the dialer
        // starts with nothing typed.
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class,
                new Intent(Intent.ACTION_DIAL)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Keys 2, 6, 6, 2 carry A, N, N, A on a phone keypad, spelling Anna; each key goes through
        // touch events rather than performClick.
        for (int key : new int[]{R.id.dialer_key_two, R.id.dialer_key_six, R.id.dialer_key_six, R.id.dialer_key_two}) {
            tap(dialer.get().findViewById(key));
        }
        // The field shows exactly the four digits, so each tap reached its key and nothing was
        // typed before.
        assertEquals("2662", ((EditText) dialer.get().findViewById(R.id.dialer_number)).getText().toString());
        ListView results = dialer.get().findViewById(R.id.dialer_list);
        boolean found = false;
        // Polls up to 50 times, 100 ms apart (about 5 s of real time), and stops as soon as the
        // list shows the contact.
        for (int i = 0; i < 50 && !found; i++) {
            // Sleeps on the test thread, then runs whatever the main looper has queued by then.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            found = EnrichedCallJobsTest.shows(results, "Anna Berg");
        }
        assertTrue(found);
        dialer.pause().stop().destroy();
    }

    /** A finger's tap on the screen, at the middle of the view */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 200) sized 80 × 60 gives x = 140 and y =
        // 230.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go to the root view, so the touch is routed down the view tree as a finger's
        // would be. The up event shares the down time and comes 50 ms later, well short of a long
        // press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
