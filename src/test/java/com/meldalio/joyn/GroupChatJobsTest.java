package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivity;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import imsnetwork.ImsNetwork;

/**
 * Group chat across two phones on the stand-in network's conference focus: started on A with B and a subject, it
 * arrives on B ({@link PhoneB}, a JVM of its own) with that subject and its participants, and each one's message
 * reaches the other's group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class GroupChatJobsTest {

    private static final String A = "+4915100000011";
    private static final String B = "+4915100000012";

    private static ImsNetwork network;

    private static SecondPhone phoneB;

    @BeforeClass
    public static void networkAndPhoneB() throws Exception {
        network = ImsNetwork.start();
        System.setProperty("imsnetwork", network.address());
        System.setProperty("phone.number", A);
        System.setProperty("phone.sipPort", String.valueOf(SecondPhone.freePort()));
        phoneB = new SecondPhone(PhoneB.class, B, network.address());
    }

    @AfterClass
    public static void phoneBDone() throws Exception {
        try {
            phoneB.finish(60);
        } finally {
            System.clearProperty("imsnetwork");
            System.clearProperty("phone.number");
            System.clearProperty("phone.sipPort");
            network.stop();
        }
    }

    /** Waits up to 60 s, the main looper running meanwhile */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Group chat (its id) of the last message in the history with this text and direction (0 in, 1 out), or null */
    static String chatOf(String text, boolean incoming) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"chat_id"}, "_data = ? AND type " + (incoming ? "!=" : "=") + " 4",
                new String[] {text}, "_id DESC")) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_input_button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupChatStartedOnAReachesBAndBothWrite() throws Exception {
        assertTrue(Subscriber.activate());
        assertTrue(await(() -> network.proxy.contact(B) != null));
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                ChatIntents.createNewGroupChatIntent(RuntimeEnvironment.getApplication(), new String[] {B}, "Team"))
                .setup();
        type(screen.get(), "Hello group");

        String chatId = chatOf("Hello group", false);
        assertTrue(await(() -> chatOf("Hello A", true) != null));
        assertEquals(chatId, chatOf("Hello A", true));
        screen.pause().stop().destroy();
        RcsApplication.getInstance().stopCore();
        Core.terminateCore();
    }

    /**
     * Phone B, in a JVM of its own: finds A's group chat with its subject, its participants and A's message, shows it in
     * its group chat screen and answers there, and stays registered until A is done
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {
        @Test
        public void joinsAndAnswers() throws Exception {
            assertTrue(Subscriber.activate());
            assertTrue(await(() -> chatOf("Hello group", true) != null));
            String chatId = chatOf("Hello group", true);
            assertEquals("Team", MessagingApi.getSubject(ChatIdFactory.groupChatId(chatId)));
            assertEquals(Collections.singletonList(A), MessagingApi.getParticipants(ChatIdFactory.groupChatId(chatId)));
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createGroupChatIntent(RuntimeEnvironment.getApplication(), chatId, "Team")).setup();
            assertTrue(await(() -> shows(screen.get().getWindow().getDecorView(), "Hello group")));
            type(screen.get(), "Hello A");
            while (System.in.read() >= 0) {
                // A is still at work
            }
            screen.pause().stop().destroy();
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
