package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.eab.ContactInfo;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The RCS jobs on the stand-in network, from the app's start, on two phones that are JVMs of their own: A
 * ({@link PhoneA}) is provisioned and registers, sends B ({@link PhoneB}) chat messages and a standalone message, and
 * asks for B's capabilities, when B is added to its address book too, and those of a number not registered; a location
 * A sends from its chat is a location on both phones.
 */
public class NetworkJobsTest {

    private static final String A = "+4915100000001";
    private static final String B = "+4915100000002";
    private static final String LOCATION = ",53.54,9.985,0.0,1797447742000,12.0";

    @Test
    public void jobsAcrossTwoPhones() throws Exception {
        PhoneProcess.acrossTwoPhones(PhoneA.class, A, PhoneB.class, B);
    }

    /** Waits up to 60 s, the main looper running meanwhile and its clock going as the real one */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** Status of the last message of the history with this text and direction (0 in, 1 out), or -1 */
    static int status(String text, int type) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"status"}, "_data = ? AND type = ?", new String[] {text, String.valueOf(type)}, "_id DESC")) {
            return row != null && row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    /** Whether a notification shows a message with this text */
    static boolean notified(String text) {
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications()) {
            NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle
                    .extractMessagingStyleFromNotification(notification);
            for (int i = 0; style != null && i < style.getMessages().size(); i++) {
                if (text.contentEquals(style.getMessages().get(i).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Phone A, in a JVM of its own: each job from the app's start, the service turned on by the user */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneA {

        private Application app;

        @Before
        public void registered() throws Exception {
            app = RuntimeEnvironment.getApplication();
            assertTrue(Subscriber.activate());
        }

        @After
        public void serviceOff() throws InterruptedException {
            Subscriber.deactivate();
        }

        @Test
        public void provisionedFromTheNetworkTheCoreRegistersAndStaysRegistered() throws Exception {
            // The configuration served for A named its identity and the network's proxy
            assertTrue(RcsSettings.getInstance().isUserProfileConfigured());
            assertEquals("127.0.0.1", RcsSettings.getInstance().getImsProxyAddrForMobile());
            // and authorised standalone messages, large ones too
            assertTrue(RcsSettings.getInstance().isStandaloneMessagingFullSupported());
            // Its state events handled, the core is still registered
            Thread.sleep(3000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Core.isImsConnected());
        }

        @Test
        public void chatMessageTypedOnAIsDeliveredToB() throws Exception {
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(app, B, true)).setup();
            Activity chat = screen.get();
            // The screen asked for B's capabilities, and offers chat once they came back
            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B).isImSessionSupported()));
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText("Hello B");
            shadowOf(Looper.getMainLooper()).idle();
            chat.findViewById(R.id.chat_input_button_send).performClick();

            // B's delivery report (or its display report, once B's chat screen shows it) came back
            assertTrue(await(() -> status("Hello B", 1) == 7 || status("Hello B", 1) == 8));
            GroupChatJobsTest.type(chat, "Are you there?");
            // B answers from its chat screen, which shows the next message as it comes
            assertTrue(await(() -> status("Here", 0) >= 0));
            GroupChatJobsTest.type(chat, "Third");
            assertTrue(await(() -> status("Third", 1) == 7 || status("Third", 1) == 8));
            screen.pause().stop().destroy();
        }

        @Test
        public void locationSentFromTheChatIsALocationOnBothPhones() throws Exception {
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(app, B, true)).setup();
            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B).isImSessionSupported()));
            // A place picked on the share menu's location page
            screen.get().onSendLocation(GeolocPush.formatStrToGeoloc(LOCATION));

            assertTrue(await(() -> status(LOCATION, 13) == 7 || status(LOCATION, 13) == 8));
            screen.pause().stop().destroy();
        }

        @Test
        public void standaloneMessageReachesB() throws Exception {
            new AlternativeMessagingManager(app).standaloneManager.sendText(ChatIdFactory.singleChatId(B), "By pager");

            assertTrue(await(() -> status("By pager", 1) == 7));
        }

        @Test
        public void contactAddedToTheAddressBookIsAskedForItsCapabilities() throws Exception {
            // The user adds B to the phone's address book while the service runs
            ContactListFragmentTest.addContact(app, "Bea", "B", B);

            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B) != null
                    && ContactsManager.getInstance().getContactCapabilities(B).isImSessionSupported()));
        }

        @Test
        public void optionsGiveBsCapabilitiesAndANumberNotRegisteredIsNotRcs() throws Exception {
            CapabilityApi.requestCapabilities(PhoneNumber.parse(B));
            CapabilityApi.requestCapabilities(PhoneNumber.parse("+4915100000009"));

            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B) != null
                    && ContactsManager.getInstance().getContactCapabilities(B).isImSessionSupported()));
            assertEquals(ContactInfo.RCS_CAPABLE, ContactsManager.getInstance().getContactInfo(B).getRcsStatus());
            assertTrue(await(() -> ContactsManager.getInstance().getContactInfo("+4915100000009").getRcsStatus()
                    == ContactInfo.NOT_RCS));
        }
    }

    /**
     * Phone B, in a JVM of its own: registers, is notified of A's first two chat messages on its home screen, finds
     * them in its chat screen, answers there and sees A's next one come, finds A's standalone message in its history,
     * and stays registered until A is done
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {
        @Test
        public void takesWhatASends() throws Exception {
            assertTrue(Subscriber.activate());
            // On the home screen, A's first and second chat messages are notified
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            assertTrue(await(() -> notified("Hello B") && notified("Are you there?")));
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(RuntimeEnvironment.getApplication(), A, true)).setup();
            assertTrue(await(() -> shows(screen.get().getWindow().getDecorView(), "Hello B")));
            GroupChatJobsTest.type(screen.get(), "Here");
            // and shows A's next message as it comes, where the user scrolls down to
            RecyclerView list = screen.get().findViewById(R.id.chat_list);
            assertTrue(await(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return shows(list, "Third");
            }));
            screen.pause().stop().destroy();
            home.pause().stop().destroy();
            assertTrue(await(() -> status("By pager", 0) >= 0));
            // A's location is stored as one, and notified as a location
            assertTrue(await(() -> status(LOCATION, 12) >= 0 && notified(RuntimeEnvironment.getApplication()
                    .getString(R.string.notification_location_received))));
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }

        private static boolean shows(View view, String text) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return true;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
