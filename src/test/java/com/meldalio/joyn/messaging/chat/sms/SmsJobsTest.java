package com.meldalio.joyn.messaging.chat.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import device.Radio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;
import java.util.Arrays;

/**
 * SMS on the phone, the app its default SMS app: an SMS the phone is delivered shows in the chats tab; a text typed in
 * a chat with a contact without RCS is handed to the radio and stored as sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class SmsJobsTest {

    private static final String BUDDY = "+4917612345678";

    private Application app;

    @Before
    public void defaultSmsApp() {
        app = RuntimeEnvironment.getApplication();
        // The user made the app the phone's SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // The XMS manager is the process's, and each test a new process: it watches this test's phone, not the last's
        XMSManager.getInstance().stopXMSMonitoring();
        XMSManager.getInstance().startXMSMonitoring();
    }

    private static void idle() throws InterruptedException {
        // The SMS work runs on the work queue's threads
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    @Test
    public void smsDeliveredToThePhoneShowsInTheChatsTab() throws Exception {
        Radio.deliver(app, "+4917699999999", "Greetings by SMS");
        idle();

        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("fromMessagingHome", true)).setup();
        idle();
        ListView list = screen.get().findViewById(R.id.history_list);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView snippet = list.getChildAt(i).findViewById(R.id.history_item_snippet);
            shown |= snippet != null && "Greetings by SMS".contentEquals(snippet.getText());
        }
        assertTrue(shown);
        screen.pause().stop().destroy();
    }

    @Test
    public void smsTypedInChatIsHandedToTheRadioAndStoredAsSent() throws Exception {
        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        Activity chat = screen.get();
        ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText("Hello by SMS");
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_input_button_send).performClick();
        idle();

        assertEquals(BUDDY, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getDestinationAddress());
        Cursor sms = app.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI, new String[] {"address", "body"},
                null, null, null);
        assertTrue(sms.moveToFirst());
        assertEquals(BUDDY, sms.getString(0));
        assertEquals("Hello by SMS", sms.getString(1));
        sms.close();
        screen.pause().stop().destroy();
    }

    /**
     * Typed while the SMS permissions are off, an SMS asks for both: reading SMS the user turned down once, sending them
     * never asked yet.
     */
    @Test
    public void smsTypedWithoutThePermissionsAsksForBoth() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        Activity chat = screen.get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
        ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText("Hello by SMS");
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_input_button_send).performClick();
        idle();

        assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS),
                Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions));
        screen.pause().stop().destroy();
    }
}
