/*
 * Stores a received message for one contact in the messaging provider and marks a second contact
 * as supporting IM sessions. It then looks up the message's history id and opens the second
 * contact's one-to-one chat with a forward intent carrying that id. After the main looper and
 * background threads have had time to run, the test queries the provider for an outgoing copy of
 * the same text in the second contact's chat.
 */
package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A stored message forwarded to another contact's one-to-one chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ForwardTest {

    /**
     * BUDDY is the contact the stored message came from, and OTHER is the contact it is forwarded
     * to.
     */
    private static final String BUDDY = "+4915166666666";
    private static final String OTHER = "+4915166666667";

    @Test
    public void forwardedMessageIsSentInTheOtherChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The RCS service is marked active before the chat screen opens.
        RcsSettings.getInstance().setServiceActivationState(true);
        // The target's capabilities allow IM sessions and are stamped with the current time before
        // being stored for OTHER.
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(OTHER, capabilities);

        // The row is written straight to the provider with a message id that can be looked up
        // later, and its chat_id is the sender's number, as for a one-to-one chat.
        ContentValues received = new ContentValues();
        received.put("type", 0);
        received.put("status", 12);
        received.put("contact", BUDDY);
        received.put("chat_id", BUDDY);
        received.put("_data", "See you at the station");
        received.put("_date", System.currentTimeMillis());
        received.put("message_id", "forward-me");
        received.put("is_spam", 0);
        app.getContentResolver().insert(RichMessagingData.CONTENT_URI, received);

        // As the chat's forward action hands it on and the picked contact's chat is opened
        ArrayList<HistoryId> ids = new ArrayList<>();
        // The message id is resolved to the HistoryId that the forward extra carries, giving a
        // list of one message.
        ids.add(RcsApplication.getRcsComponent().getGroupChatApi().findHistoryIdByMessageId("forward-me"));
        // The action and extra names are the ones the chat's forward action uses to pass the
        // selected messages on.
        Intent forward = new Intent("telekom.intent.action.forward").putParcelableArrayListExtra(
                "telekom.intent.extra.forwardmessages", ids);
        // The share intent for OTHER wraps the forward intent; the returned controller is not
        // kept.
        Robolectric.buildActivity(ChatOne2OneActivity.class,
                ChatIntents.createShareOne2OneIntent(app, OTHER, forward)).setup();
        // Three rounds of 2 s of looper time with 300 ms real sleeps give the chat time to send
        // and store the forwarded message.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }

        // The selection binds the text and OTHER to its placeholders, and the projection puts
        // "type" first, so getInt(0) reads the type.
        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "chat_id"},
                "_data = ? AND chat_id = ?", new String[] {"See you at the station", OTHER}, null);
        // moveToFirst returns false when no matching row was stored.
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0)); // a one-to-one chat message out
        row.close();
    }
}
