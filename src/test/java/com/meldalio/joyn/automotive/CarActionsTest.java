/*
 * Checks how the app answers a car's actions on a chat notification. Setup turns the service on
 * and gives BUDDY capabilities with IM session support. received inserts an unread incoming
 * message into the history and returns the unread conversation that CarNotificationBuilder builds
 * for that chat. The tests fire that conversation's reply or read PendingIntent, run the main
 * looper and wait, then read the history row back.
 */
package com.meldalio.joyn.automotive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.ShowApp;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The car's answers to a chat's notification: a reply spoken to the car, and the conversation read out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class CarActionsTest {

    /**
     * Used both as the message's contact and as the one-to-one chat's peer.
     */
    private static final String BUDDY = "+4915177777777";

    private Application app;

    /**
     * The capabilities are timestamped now, and they are written for BUDDY before any test builds
     * a conversation with BUDDY.
     */
    @Before
    public void activatedServiceAndRcsBuddy() {
        app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);
    }

    /** A message came in for the chat and is not read yet: the car is told of the chat's conversation */
    private NotificationCompat.CarExtender.UnreadConversation received(ChatId chat, int type, String messageId) {
        // The row is dated one second in the past and has new = 1, which marks it unread; the read
        // test expects new to become 0.
        ContentValues received = new ContentValues();
        received.put("type", type);
        received.put("status", 12);
        received.put("contact", BUDDY);
        received.put("chat_id", chat.peer);
        received.put("_data", "Where are you?");
        received.put("_date", System.currentTimeMillis() - 1000);
        received.put("message_id", messageId);
        received.put("is_spam", 0);
        received.put("new", 1);
        app.getContentResolver().insert(RichMessagingData.CONTENT_URI, received);
        return CarNotificationBuilder.createCarExtender(app, chat).getUnreadConversation();
    }

    @After
    public void serviceOff() {
        RcsSettings.getInstance().setServiceActivationState(false);
    }

    /**
     * Three turns of 2 s of looper time plus 300 ms of real sleep, so work handed to other threads
     * can finish and post back.
     */
    private static void idle() throws InterruptedException {
        // The chat manager works on its own threads
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    /**
     * Columns come back in the order type, status, new, which the tests read at indices 0, 1 and
     * 2.
     */
    private Cursor history(String selection, String... args) {
        return app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "status", "new"},
                selection, args, null);
    }

    @Test
    public void replyIsStoredAsOutgoing() throws Exception {
        // Type 0 is a one-to-one incoming message, as in the core test's history check.
        NotificationCompat.CarExtender.UnreadConversation conversation = received(ChatIdFactory.singleChatId(BUDDY), 0,
                "car-in");
        Intent spoken = new Intent();
        Bundle results = new Bundle();
        // The spoken reply is stored under the RemoteInput's result key, which is where the app's
        // receiver looks for it.
        results.putCharSequence(conversation.getRemoteInput().getResultKey(), "Almost there");
        RemoteInput.addResultsToIntent(new RemoteInput[] {conversation.getRemoteInput()}, spoken, results);
        // The spoken intent's extras are merged into the PendingIntent's intent when it is sent.
        conversation.getReplyPendingIntent().send(app, 0, spoken);
        idle();

        Cursor row = history("_data = ?", "Almost there");
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0)); // a one-to-one chat message out
        assertEquals(29, row.getInt(1)); // queued until the core is up
        row.close();
    }

    @Test
    public void readMarksTheChatRead() throws Exception {
        // A group chat, read in the app's history alone (a one-to-one chat's read marks the phone's SMS/MMS store too)
        received(ChatIdFactory.groupChatId("car-group"), 3, "car-group-in").getReadPendingIntent().send();
        idle();

        // The group row is found by its message_id, so the other tests' rows do not match.
        Cursor row = history("message_id = ?", "car-group-in");
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(2));
        row.close();
    }
}
