package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.BroadcastActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MessageInfoActivity;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivity;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.service.CoreEventHandler;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The messaging screens beside the chat: a reply from the quick reply screen the notification opens, and a
 * broadcast to several recipients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class MessagingScreensTest {

    private static final String BUDDY = "+4915166666666";
    private static final String OTHER = "+4915166666667";

    private Application app;

    @Before
    public void activatedServiceAndRcsBuddies() {
        app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        for (String number : new String[] {BUDDY, OTHER}) {
            Capabilities capabilities = new Capabilities();
            capabilities.setImSessionSupport(true);
            capabilities.setTimestamp(System.currentTimeMillis());
            ContactsManager.getInstance().setContactCapabilities(number, capabilities);
        }
    }

    private static void idle() throws InterruptedException {
        // The chat manager works on its own threads, the screens' loaders on theirs
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    private static void type(Activity screen, int input, int send, String text) throws InterruptedException {
        ((EditText) screen.findViewById(input)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(send).performClick();
        idle();
    }

    private Cursor history(String text) {
        return app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "status", "contact",
                "chat_id"}, "_data = ?", new String[] {text}, "_id ASC");
    }

    @Test
    public void quickReplyIsStoredAsOutgoingInTheSendersChat() throws Exception {
        // A chat message came in and is not read yet
        ContentValues received = new ContentValues();
        received.put("type", 0);
        received.put("status", 12);
        received.put("contact", BUDDY);
        received.put("chat_id", BUDDY);
        received.put("_data", "Lunch?");
        received.put("_date", System.currentTimeMillis());
        received.put("message_id", "quick-reply-in");
        received.put("is_spam", 0);
        received.put("new", 1);
        app.getContentResolver().insert(RichMessagingData.CONTENT_URI, received);

        Activity quickReply = Robolectric.buildActivity(QuickReplyActivity.class,
                new Intent(app, QuickReplyActivity.class)).setup().get();
        idle();
        assertFalse(quickReply.isFinishing());
        type(quickReply, R.id.quick_reply_input, R.id.quick_reply_send, "On my way");

        Cursor row = history("On my way");
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0)); // a one-to-one chat message out
        assertEquals(29, row.getInt(1)); // queued until the core is up
        assertEquals(BUDDY, row.getString(3));
        row.close();
        assertTrue(quickReply.isFinishing()); // nothing left to answer
    }

    @Test
    public void broadcastByChatGoesToEachRecipientsChat() throws Exception {
        Activity broadcast = Robolectric.buildActivity(BroadcastActivity.class, BroadcastActivity.createIntent(app,
                new String[] {BUDDY, OTHER}, BroadcastMethod.RCS)).setup().get();
        idle();
        type(broadcast, R.id.chat_input_edittext, R.id.chat_input_button_send, "Party at eight");

        Cursor rows = history("Party at eight");
        assertEquals(3, rows.getCount());
        for (String number : new String[] {BUDDY, OTHER}) {
            assertTrue(rows.moveToNext());
            assertEquals(1, rows.getInt(0));
            assertEquals(number, rows.getString(3));
        }
        // and the broadcast's own conversation keeps it once, under all its recipients
        assertTrue(rows.moveToNext());
        assertEquals(113, rows.getInt(0));
        assertEquals(BUDDY + "," + OTHER, rows.getString(3));
        rows.close();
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

    @Test
    public void messageInfoShowsWhenTheMessageWasDelivered() throws Exception {
        ActivityController<?> chat = Robolectric.buildActivity(Class.forName(ChatIntents.createOne2OneChatIntent(app,
                BUDDY, true).getComponent().getClassName()).asSubclass(Activity.class),
                ChatIntents.createOne2OneChatIntent(app, BUDDY, true)).setup();
        idle();
        type(chat.get(), R.id.chat_input_edittext, R.id.chat_input_button_send, "Did it arrive?");
        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"_id", "type",
                "message_id"}, "_data = ?", new String[] {"Did it arrive?"}, null);
        assertTrue(row.moveToFirst());
        HistoryId message = HistoryId.fromCursor(row);
        String messageId = row.getString(2);
        row.close();

        // The buddy's phone reports it delivered: the core hands the report to the app
        new CoreEventHandler(CoreDispatcher.INSTANCE).handleMessageDeliveryStatus("tel:" + BUDDY, messageId, "delivered");
        ActivityController<MessageInfoActivity> info = Robolectric.buildActivity(MessageInfoActivity.class,
                new Intent(app, MessageInfoActivity.class).putExtra("extra_history_id", message)).setup();
        idle();
        ListView details = info.get().findViewById(R.id.lv_content);
        View delivered = details.getChildAt(details.getChildCount() - 1);
        assertTrue(shows(delivered, app.getString(R.string.chat_item_state_delivered)));
        TextView time = delivered.findViewById(R.id.tv_subtitle);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertFalse(time.getText().toString().isEmpty());
        info.pause().stop().destroy();
        chat.pause().stop().destroy();
    }
}
