package com.meldalio.joyn.calls.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The calls tab of the home screen lists the calls of the phone's call log (copied into the enriched call log).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class CallLogListTest {

    /**
     * The call log's view model factory keeps the first application it is given in a static; one process on a phone
     * has one application, but the next test has another
     */
    @After
    public void forgetApplication() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Test
    public void callsTabListsThePhonesCalls() {
        // The phone made a call, which its dialer wrote to the call log
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+491605550123");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DURATION, 42);
        call.put(CallLog.Calls.NEW, 0);
        call.put(CallLog.Calls.DATE, 1765870000000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView list = home.findViewById(R.id.call_log_list);
        assertEquals("+49 160 5550123", ((TextView) list.findViewById(R.id.call_item_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** Closing the calls tab's info box asks to make the app the default phone app; the answer yes is confirmed */
    @Test
    public void defaultPhoneAppIsConfirmed() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        home.findViewById(R.id.history_info_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, request.getAction());
        // The system's prompt answers without an intent
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.app_defined_as_default_calls_app), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
