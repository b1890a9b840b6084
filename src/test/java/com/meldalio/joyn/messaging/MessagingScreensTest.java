/*
 * Tests the messaging screens around the chat under Robolectric against the app's content provider
 * and its real screens. Before each test the service is switched on and two buddies are stored as
 * able to chat. Each test puts rows or events in place, builds a screen from its intent and waits
 * with idle. It then acts through views and checks the history rows, or what a view tree shows
 * through the recursive shows search. registeredCore runs a loopback UDP registrar that answers
 * each REGISTER and starts the core against it, so one test can send an INVITE to the phone's
 * port; phonePort is the state that helper shares with that test.
 */
package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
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
import com.brasavik.rcs.provider.xms.XMSManager;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.activities.BroadcastActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatSubjectActivity;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.activities.ForwardToActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MessageInfoActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.SendToActivity;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.service.CoreEventHandler;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import device.Radio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The messaging screens beside the chat: a reply from the quick reply screen the notification opens, a broadcast
 * to several recipients, a sent message's info with its delivery, and the spam history of a blocked contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class MessagingScreensTest {

    /**
     * The two buddies, used both as chat ids and as broadcast recipients.
     */
    private static final String BUDDY = "+4915166666666";
    private static final String OTHER = "+4915166666667";

    private Application app;
    /**
     * The phone's SIP listening port, chosen in registeredCore and used as the INVITE's
     * destination; it stays 0 until registeredCore runs.
     */
    private int phonePort;

    /**
     * Runs before each test, so every test starts with the service active and fresh capabilities
     * for both buddies.
     */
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

    /**
     * The same wait as in the other screen tests: three rounds of two simulated seconds on the
     * main looper, each followed by 300 ms of real sleep.
     */
    private static void idle() throws InterruptedException {
        // The chat manager works on its own threads, the screens' loaders on theirs
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    /**
     * The input and send ids are passed in because each screen has its own views. The helper
     * returns only after the wait that follows the send.
     */
    private static void type(Activity screen, int input, int send, String text) throws InterruptedException {
        ((EditText) screen.findViewById(input)).setText(text);
        // Runs the main-looper work that setText posted before the click, so the screen has seen
        // the text by the time send is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(send).performClick();
        idle();
    }

    /**
     * Returns the rows whose _data matches the text exactly, oldest first. The projection's order
     * (type, status, contact, chat_id) is why tests read indexes 0, 1 and 3. The caller closes the
     * cursor.
     */
    private Cursor history(String text) {
        return app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "status", "contact",
                "chat_id"}, "_data = ?", new String[] {text}, "_id ASC");
    }

    /**
     * try-with-resources closes the cursor. The result is true when at least one row matches,
     * which suits polling in a loop.
     */
    private boolean stored(String text) {
        try (Cursor rows = history(text)) {
            return rows.getCount() > 0;
        }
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
        // Inserted through the provider before the quick reply screen is built, so the screen
        // finds it when it loads.
        app.getContentResolver().insert(RichMessagingData.CONTENT_URI, received);

        Activity quickReply = Robolectric.buildActivity(QuickReplyActivity.class,
                new Intent(app, QuickReplyActivity.class)).setup().get();
        idle();
        // Checked before the reply, so the finish asserted at the end is a result of sending.
        assertFalse(quickReply.isFinishing());
        type(quickReply, R.id.quick_reply_input, R.id.quick_reply_send, "On my way");

        // The reply is found by its text, since the test does not know the row's id.
        Cursor row = history("On my way");
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0)); // a one-to-one chat message out
        assertEquals(29, row.getInt(1)); // queued until the core is up
        // The reply lands in the chat of the received row's sender.
        assertEquals(BUDDY, row.getString(3));
        row.close();
        assertTrue(quickReply.isFinishing()); // nothing left to answer
    }

    @Test
    public void broadcastByChatGoesToEachRecipientsChat() throws Exception {
        // The names stored here give the broadcast's row in the chats list the title checked
        // further down.
        ContactListFragmentTest.addContact(app, "Bea", "Bauer", BUDDY);
        ContactListFragmentTest.addContact(app, "Olga", "Ost", OTHER);
        Activity broadcast = Robolectric.buildActivity(BroadcastActivity.class, BroadcastActivity.createIntent(app,
                new String[] {BUDDY, OTHER}, BroadcastMethod.RCS)).setup().get();
        idle();
        // The broadcast screen uses the same input and send ids as the chat.
        type(broadcast, R.id.chat_input_edittext, R.id.chat_input_button_send, "Party at eight");

        Cursor rows = history("Party at eight");
        // Three rows match: one in each recipient's chat and one in the broadcast's conversation,
        // read in _id order.
        assertEquals(3, rows.getCount());
        for (String number : new String[] {BUDDY, OTHER}) {
            // moveToNext walks the rows in order, so the recipients' rows must have been written
            // in the same order as the array.
            assertTrue(rows.moveToNext());
            assertEquals(1, rows.getInt(0));
            assertEquals(number, rows.getString(3));
        }
        // and the broadcast's own conversation keeps it once, under all its recipients
        assertTrue(rows.moveToNext());
        assertEquals(113, rows.getInt(0));
        // The broadcast row's chat id joins the recipients with a comma, in the order given to the
        // intent.
        assertEquals(BUDDY + "," + OTHER, rows.getString(3));
        // where it shows as sent with its copies, no longer pending
        assertTrue(shows(broadcast.findViewById(R.id.chat_list), app.getString(R.string.chat_item_state_sent)));
        assertFalse(shows(broadcast.findViewById(R.id.chat_list), app.getString(R.string.chat_item_state_pending)));
        ChatAdapter items = (ChatAdapter) ((RecyclerView) broadcast.findViewById(R.id.chat_list)).getAdapter();
        // The adapter's last item is the newest one, the message just sent.
        assertEquals(ChatItem.STATE_SENT, items.getItem(items.getItemCount() - 1).getState());
        rows.close();

        // which the chats tab lists beside the recipients' chats, and whose row opens it
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("fromMessagingHome", true)).setup();
        idle();
        // Only children that are laid out are looked at; a row scrolled out of view would be
        // skipped.
        ListView list = home.get().findViewById(R.id.history_list);
        Intent opened = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Party at eight")) {
                // Runs the list's item click for the row, passing its adapter id.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // click's intent is read exactly once.
                Intent chat = shadowOf(app).getNextStartedActivity();
                // Keeps the intent only when it names the broadcast screen; a recipient's chat row
                // leaves opened as it was.
                opened = chat.getComponent().getClassName().equals(BroadcastActivity.class.getName()) ? chat : opened;
                // titled by both recipients' names, unlike a recipient's own chat row
                assertEquals(opened == chat, shows(list.getChildAt(i), "Bea Bauer, Olga Ost"));
            }
        }
        // A second instance built from the row's intent, so what it shows must come from what it
        // loads rather than from the first screen's state.
        ActivityController<BroadcastActivity> again = Robolectric.buildActivity(BroadcastActivity.class, opened).setup();
        idle();
        assertTrue(shows(again.get().findViewById(R.id.chat_list), "Party at eight"));
        assertTrue(shows(again.get().findViewById(R.id.chat_list), app.getString(R.string.chat_item_state_sent)));
        assertFalse(shows(again.get().findViewById(R.id.chat_list), app.getString(R.string.chat_item_state_pending)));
        again.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void sharedTextIsForwardedUnlessFileTransferToManyIsProvisioned() throws Exception {
        // A plain-text share, as another app would send it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Party at eight");
        // Only create runs here. The screen is already finishing by then and has started the
        // forward screen instead.
        Activity sendTo = Robolectric.buildActivity(SendToActivity.class, share).create().get();
        assertTrue(sendTo.isFinishing());
        assertEquals(ForwardToActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Provisioned with a Universal Profile and a recipient limit for file transfer to many
        RcsSettings.getInstance().writeParameter("GsmaRelease", "UP_1.0");
        // Written before the second screen is built, so that screen reads them when it is created.
        RcsSettings.getInstance().writeParameter("FtMaxOneToManyRecipients", "10");
        ActivityController<SendToActivity> broadcast = Robolectric.buildActivity(SendToActivity.class, share).setup();
        assertFalse(broadcast.get().isFinishing());
        assertEquals(View.VISIBLE, broadcast.get().findViewById(R.id.send_to_methods).getVisibility());
        // The check for null holds only because the earlier intent was already taken off the
        // queue.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        broadcast.pause().stop().destroy();
    }

    @Test
    public void newGroupsParticipantGoesOnceForADoubleTapOnHisRemove() throws Exception {
        ActivityController<GroupChatSubjectActivity> subject = Robolectric.buildActivity(GroupChatSubjectActivity.class,
                GroupChatSubjectActivity.createIntent(app, new String[0], new String[] {BUDDY, OTHER})).setup();
        idle();
        RecyclerView list = subject.get().findViewById(R.id.participants_list);
        assertEquals(2, list.getChildCount());
        // The second tap, and one on the other row, come before the list is laid out again
        View row = list.getChildAt(0);
        // Both clicks hit the same row's remove before any layout pass, so the second one reaches
        // a row that may already be gone from the adapter.
        row.findViewById(R.id.group_chat_participant_list_item_remove).performClick();
        row.findViewById(R.id.group_chat_participant_list_item_remove).performClick();
        // This clicks the second row itself, not its remove button; that row must stay.
        list.getChildAt(1).performClick();
        idle();
        // One row is left, so the double tap removed only one participant.
        assertEquals(1, list.getAdapter().getItemCount());
        // The subtitle is looked up across the whole window and formatted with the count of 1.
        assertTrue(shows(subject.get().getWindow().getDecorView(),
                app.getString(R.string.group_chat_subject_participants, 1)));
        subject.pause().stop().destroy();
    }

    /**
     * Searches the view tree depth-first and returns on the first TextView whose text equals the
     * string, compared character by character. Visibility is not checked, so hidden views also
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check is part of the loop condition, so a view that is not a group skips
        // the loop and returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageInfoShowsWhenTheMessageWasDelivered() throws Exception {
        // The intent is created twice: once to learn the screen's class and once to start it.
        ActivityController<?> chat = Robolectric.buildActivity(Class.forName(ChatIntents.createOne2OneChatIntent(app,
                BUDDY, true).getComponent().getClassName()).asSubclass(Activity.class),
                ChatIntents.createOne2OneChatIntent(app, BUDDY, true)).setup();
        idle();
        type(chat.get(), R.id.chat_input_edittext, R.id.chat_input_button_send, "Did it arrive?");
        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"_id", "type",
                "message_id"}, "_data = ?", new String[] {"Did it arrive?"}, null);
        assertTrue(row.moveToFirst());
        // The HistoryId is built from the row the cursor is on before the cursor is closed. The
        // message_id is kept for the delivery report.
        HistoryId message = HistoryId.fromCursor(row);
        String messageId = row.getString(2);
        row.close();

        // The buddy's phone reports it delivered: the core hands the report to the app
        new CoreEventHandler(CoreDispatcher.INSTANCE).handleMessageDeliveryStatus("tel:" + BUDDY, messageId, "delivered");
        ActivityController<MessageInfoActivity> info = Robolectric.buildActivity(MessageInfoActivity.class,
                new Intent(app, MessageInfoActivity.class).putExtra("extra_history_id", message)).setup();
        idle();
        ListView details = info.get().findViewById(R.id.lv_content);
        // The last row of the details list is expected to be the delivery row.
        View delivered = details.getChildAt(details.getChildCount() - 1);
        assertTrue(shows(delivered, app.getString(R.string.chat_item_state_delivered)));
        TextView time = delivered.findViewById(R.id.tv_subtitle);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The delivery time must be both visible and non-empty.
        assertFalse(time.getText().toString().isEmpty());
        info.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    /**
     * The operator's network on loopback, as far as the core needs it here: it answers each REGISTER with 200 OK
     * and leaves all else unanswered. The core registers with it; what the test sends on it reaches the phone.
     */
    private DatagramSocket registeredCore(CoreEventHandler app) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port for the registrar.
        DatagramSocket network = new DatagramSocket(0, loopback);
        // The probe only finds a free port for the phone and is closed at once, so the core can
        // bind that port.
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            phonePort = probe.getLocalPort();
        }
        RcsSettings settings = RcsSettings.getInstance();
        // Points the core's outbound proxy at the registrar over UDP and makes it listen on the
        // probed port.
        settings.writeParameter("ImsOutboundProxyAddrForMobile", "127.0.0.1");
        settings.writeParameter("ImsOutboundProxyPortForMobile", String.valueOf(network.getLocalPort()));
        settings.writeParameter("SipDefaultProtocolForMobile", "UDP");
        settings.writeParameter("SipListeningPort", String.valueOf(phonePort));
        settings.writeParameter("SipTransactionTimeout", "5");
        settings.writeParameter("ImsHomeDomain", "ims.test");
        // Registers the same identity that the registrar's P-Associated-URI and the INVITE's To
        // header name.
        settings.writeParameter("ImsUsername", new PublicUserIdentities("+4915100000000").getParameterValue());
        settings.writeParameter("ImsPrivateId", "user@ims.test");
        // The registrar thread runs until the socket closes. Datagrams longer than the 8192-byte
        // buffer are cut to its length, and one buffer is reused for every packet.
        new Thread(() -> {
            byte[] buffer = new byte[8192];
            while (!network.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    network.receive(packet);
                    String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    // Any request other than REGISTER gets no reply.
                    if (!request.startsWith("REGISTER")) {
                        continue;
                    }
                    // Builds the reply by copying Via, From, Call-ID, CSeq and Contact from the
                    // request. Contact gets expires=600 added and To gets a tag added; every other
                    // header is dropped. Header names are matched exactly, so compact forms are
                    // not copied.
                    StringBuilder ok = new StringBuilder("SIP/2.0 200 OK\r\n");
                    for (String line : request.split("\r\n")) {
                        if (line.matches("(Via|From|Call-ID|CSeq|Contact):.*")) {
                            ok.append(line).append(line.startsWith("Contact:") ? ";expires=600" : "").append("\r\n");
                        } else if (line.startsWith("To:")) {
                            ok.append(line).append(";tag=registrar\r\n");
                        }
                    }
                    // P-Associated-URI gives the core its registered identity; Content-Length 0
                    // and the blank line end the message.
                    byte[] data = ok.append("P-Associated-URI: <sip:+4915100000000@ims.test>\r\nContent-Length: 0\r\n\r\n")
                            .toString().getBytes(StandardCharsets.UTF_8);
                    // The reply goes back to the address the REGISTER came from, which is the
                    // core's own socket.
                    network.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                } catch (java.io.IOException e) {
                    // Any IOException ends the thread, including the one receive throws when the
                    // test closes the socket.
                    return;
                }
            }
        }).start();
        // The app's service hears of the new settings before the core starts
        idle();
        Core.createCore(app, app).startCore();
        // Polls every 200 ms, up to 100 times (about 20 seconds), until the core reports IMS
        // connected.
        for (int i = 0; i < 100 && !Core.isImsConnected(); i++) {
            Thread.sleep(200);
        }
        assertTrue(Core.isImsConnected());
        return network;
    }

    @Test
    public void blockedContactsMessageLandsInTheSpamHistoryAndItsRowOpens() throws Exception {
        String spammer = "+4915166666668";
        // The number is blocked through the app's contacts cache before the core starts and before
        // the invitation arrives.
        RcsApplication.getRcsComponent().getContactsCache().blockNumber(spammer);

        // The blocked contact invites the user to a chat, its first message in the invitation
        String cpim = CpimUtils.buildCpimMessageWithImdn("tel:" + spammer, "sip:+4915100000000@ims.test", "spam-1",
                "Cheap watches", "text/plain;charset=UTF-8", false);
        // A multipart body with boundary b1. It holds an SDP part offering an MSRP chat session
        // and a CPIM part carrying the first message with its IMDN headers.
        String body = "--b1\r\nContent-Type: application/sdp\r\n\r\nv=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\n"
                + "c=IN IP4 127.0.0.1\r\nt=0 0\r\nm=message 9 TCP/MSRP *\r\na=accept-types:message/cpim\r\n"
                + "a=path:msrp://127.0.0.1:9/spam;tcp\r\na=setup:active\r\n"
                + "--b1\r\nContent-Type: message/cpim\r\n\r\n" + cpim + "\r\n--b1--\r\n";
        DatagramSocket network = registeredCore(new CoreEventHandler(CoreDispatcher.INSTANCE));
        try {
            // Via and Contact point at the registrar's socket, so any answer from the core goes
            // there, where it is dropped. Content-Length counts the body's UTF-8 bytes, not its
            // characters.
            String invite = "INVITE sip:+4915100000000@127.0.0.1 SIP/2.0\r\n"
                    + "Via: SIP/2.0/UDP 127.0.0.1:" + network.getLocalPort() + ";branch=z9hG4bK-spam-1\r\n"
                    + "Max-Forwards: 70\r\nFrom: <tel:" + spammer + ">;tag=spam\r\nTo: <sip:+4915100000000@ims.test>\r\n"
                    + "Call-ID: spam-1@127.0.0.1\r\nCSeq: 1 INVITE\r\nP-Asserted-Identity: <tel:" + spammer + ">\r\n"
                    + "Contact: <sip:" + spammer + "@127.0.0.1:" + network.getLocalPort() + ">;+g.oma.sip-im\r\n"
                    + "Accept-Contact: *;+g.oma.sip-im\r\nContent-Type: multipart/mixed;boundary=b1\r\n"
                    + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
            byte[] data = invite.getBytes(StandardCharsets.UTF_8);
            // Sent straight to the phone's listening port chosen in registeredCore.
            network.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), phonePort));
            // Polls up to 50 times, 200 ms apart, until the message is stored. This loop does not
            // assert; the checks come after it.
            for (int i = 0; i < 50 && !stored("Cheap watches"); i++) {
                Thread.sleep(200);
            }
        } finally {
            // The core is stopped and the socket closed even if a step throws. Closing the socket
            // also ends the registrar thread.
            Core.terminateCore();
            network.close();
        }

        // The chats list has no thread of the contact, the spam history has its spam box
        Cursor single = app.getContentResolver().query(RichMessagingThreads.CONTENT_URI, new String[] {"_id"},
                "th_id = ?", new String[] {spammer}, null);
        // The blocked contact has no thread row in the chats list.
        assertEquals(0, single.getCount());
        single.close();
        ActivityController<SpamHistoryActivity> history = Robolectric.buildActivity(SpamHistoryActivity.class).setup();
        idle();
        ListView rows = history.get().findViewById(R.id.history_list);
        // Exactly one row is expected in the spam history, the blocked contact's.
        assertEquals(1, rows.getChildCount());
        TextView snippet = rows.getChildAt(0).findViewById(R.id.history_item_snippet);
        assertEquals("Cheap watches", snippet.getText().toString());

        // Its row opens the contact's spam box, which shows each of the contact's messages
        ContentValues earlier = new ContentValues();
        earlier.put("type", 0);
        earlier.put("status", 12);
        earlier.put("contact", spammer);
        earlier.put("chat_id", spammer);
        earlier.put("_data", "Fake bags");
        earlier.put("_date", System.currentTimeMillis() - 60000);
        earlier.put("message_id", "spam-0");
        // Marked as spam and a minute older, so the spam box should show it beside the message
        // that arrived over SIP.
        earlier.put("is_spam", 1);
        app.getContentResolver().insert(RichMessagingData.CONTENT_URI, earlier);
        // Clears the queued intents, so the next one read is the one from this row's click.
        shadowOf(app).clearNextStartedActivities();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SpamActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SpamActivity> spamBox = Robolectric.buildActivity(SpamActivity.class, opened).setup();
        idle();
        assertTrue(shows(spamBox.get().findViewById(R.id.chat_list), "Cheap watches"));
        assertTrue(shows(spamBox.get().findViewById(R.id.chat_list), "Fake bags"));

        // where the user may unblock the contact
        shadowOf(spamBox.get()).clickMenuItem(R.id.menu_item_contact_unblock);
        idle();
        // getLatestDialog returns the last dialog the app showed, here the unblock confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.unblock_contact_confirm_dialog_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.dialog_input_buttons);
        // The last button in the dialog's button row is taken as the confirmation.
        TextView confirm = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
        // Ensures the confirming button is not labelled Block.
        assertNotEquals("Block", confirm.getText().toString());
        confirm.performClick();
        idle();
        // Checked through the app's blocking manager after the confirmation.
        assertFalse(ContactBlockingManager.isBlocked(PhoneNumber.parse(spammer)));
        spamBox.pause().stop().destroy();
        history.pause().stop().destroy();
    }

    @Test
    public void smsDeliveredToThePhoneIsNotified() throws Exception {
        // The user made the app the phone's SMS app; the XMS manager, the process's, watches this test's phone
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Stopping first makes the start register monitoring again for this test's application.
        XMSManager.getInstance().stopXMSMonitoring();
        XMSManager.getInstance().startXMSMonitoring();

        Radio.deliver(app, "+4917699999998", "Are you coming?");
        idle();
        // A second SMS from the same number, so the notification has to carry both messages.
        Radio.deliver(app, "+4917699999998", "Bring wine");
        idle();

        // the notification shows each SMS by its text
        boolean notified = false;
        // Every posted notification is checked. notified becomes true if any one of them has a
        // MessagingStyle with exactly the two texts, in the order they were delivered.
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            NotificationCompat.MessagingStyle messages = NotificationCompat.MessagingStyle
                    .extractMessagingStyleFromNotification(notification);
            // extractMessagingStyleFromNotification returns null for a notification without that
            // style, hence the null check.
            notified |= messages != null && messages.getMessages().size() == 2
                    && "Are you coming?".contentEquals(messages.getMessages().get(0).getText())
                    && "Bring wine".contentEquals(messages.getMessages().get(1).getText());
        }
        assertTrue(notified);
    }
}
