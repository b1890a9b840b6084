package com.meldalio.joyn.messaging.chat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.calls.EnrichedCallJobsTest;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.widget.InputComposeView;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;
import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.service.CoreEventHandler;
import com.meldalio.rcslib.core.api.messaging.Messages;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.webaccess.WebChatAccess;
import com.meldalio.rcslib.core.files.MimeType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messaging jobs as a user does them: a text sent in a one-to-one chat, a group chat started and written to, the
 * conversation in the chats tab, the history a chat loads, a chat opened from a contact in the address book, and the
 * pictures of a chat's shared media gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ChatJobsTest {

    private static final String BUDDY = "+4915112345678";

    private Application app;

    @Before
    public void activatedServiceAndRcsBuddy() {
        app = RuntimeEnvironment.getApplication();
        // The user turned the service on; the buddy's capabilities came back with chat and file transfer
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setFileTransferSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);
    }

    private static void idle() throws InterruptedException {
        // The chat manager works on its own threads
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the next test starts with none */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private Activity open(Intent intent) throws Exception {
        ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        idle();
        return (Activity) screen.get();
    }

    private static void type(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.findViewById(R.id.chat_input_button_send).isEnabled());
        chat.findViewById(R.id.chat_input_button_send).performClick();
        idle();
    }

    private Cursor history(String selection, String... args) {
        return app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "status", "contact",
                "chat_id"}, selection, args, "_date ASC");
    }

    @Test
    public void textSentInOneToOneChatIsStoredAsOutgoing() throws Exception {
        Activity chat = open(ChatIntents.createOne2OneChatIntent(app, BUDDY, true));
        type(chat, "Hello there");

        Cursor row = history("_data = ?", "Hello there");
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0)); // a one-to-one chat message out
        assertEquals(29, row.getInt(1)); // queued until the core is up
        assertEquals(BUDDY, row.getString(2));
        assertEquals(BUDDY, row.getString(3));
        row.close();
    }

    @Test
    public void groupChatStartedFromParticipantsTakesTheMessage() throws Exception {
        Activity chat = open(ChatIntents.createNewGroupChatIntent(app, new String[] {BUDDY, "+4915112345679"}, "Team"));
        type(chat, "Hi team");

        Cursor row = history("_data = ?", "Hi team");
        assertTrue(row.moveToFirst());
        assertEquals(4, row.getInt(0)); // a group chat message out
        String chatId = row.getString(3);
        row.close();
        // in the group the chat manager queued, whose thread has the subject and the message
        Cursor thread = app.getContentResolver().query(RichMessagingThreads.CONTENT_URI,
                new String[] {"th_subject", "msg_data"}, "th_id = ?", new String[] {chatId}, null);
        assertTrue(thread.moveToFirst());
        assertEquals("Team", thread.getString(0));
        assertEquals("Hi team", thread.getString(1));
        thread.close();
    }

    @Test
    public void chatsTabListsTheConversation() throws Exception {
        RcsApplication.getRcsComponent().getGroupChatApi().addStandaloneMessage(
                ChatIdFactory.singleChatId("+4915133333333"), "See you");
        RcsApplication.getRcsComponent().getGroupChatApi().addLocation(ChatIdFactory.singleChatId("+4915133333334"),
                new GeolocPush("", 53.54, 9.985, 0, 0));

        Activity home = open(new Intent(app, HomeActivity.class).putExtra("fromMessagingHome", true));

        // The app's stores live on from test to test: the conversations are among the items shown, a location
        // worded by its type
        ListView list = home.findViewById(R.id.history_list);
        List<String> snippets = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView snippet = list.getChildAt(i).findViewById(R.id.history_item_snippet);
            snippets.add(snippet != null ? snippet.getText().toString() : null);
        }
        assertTrue(snippets.contains("See you"));
        assertTrue(snippets.contains(app.getString(R.string.chat_location_sent)));
    }

    @Test
    public void chatHistoryHoldsOnlyThatChat() throws Exception {
        RcsApplication.getRcsComponent().getGroupChatApi().addStandaloneMessage(
                ChatIdFactory.singleChatId("+4915144444444"), "to one");
        RcsApplication.getRcsComponent().getGroupChatApi().addStandaloneMessage(
                ChatIdFactory.singleChatId("+4915155555555"), "to another");

        // The URIs a chat screen loads its history from, with and without the device's SMS
        for (android.net.Uri uri : new android.net.Uri[] {Messages.CONTENT_URI, Messages.SMS_CONTENT_URI}) {
            Cursor cursor = app.getContentResolver().query(uri.buildUpon().appendQueryParameter("contactNumber", "+4915144444444")
                    .build(), null, "is_spam = 0", null, "_date DESC");
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("to one", cursor.getString(cursor.getColumnIndex("_data")));
            cursor.close();
        }

        // That chat's history deleted through its URI, the other chat's stays
        app.getContentResolver().delete(Messages.CONTENT_URI.buildUpon().appendQueryParameter("contactNumber", "+4915144444444")
                .build(), null, null);
        Cursor other = app.getContentResolver().query(Messages.CONTENT_URI.buildUpon().appendQueryParameter("contactNumber",
                "+4915155555555").build(), null, null, null, null);
        assertEquals(1, other.getCount());
        other.close();
    }

    /** A number chatted with that is not in the address book is offered when a new chat is started */
    @Test
    public void newChatOffersANumberChattedWith() throws Exception {
        RcsApplication.getRcsComponent().getGroupChatApi().addStandaloneMessage(
                ChatIdFactory.singleChatId("+4915166666666"), "hello");

        Activity picker = open(NewChatContactListActivity.createPlainIntent(app));

        assertTrue(EnrichedCallJobsTest.shows(picker.findViewById(R.id.contact_list_layout), "6666666"));
    }

    @Test
    public void secondVoiceNoteIsSentAsTheFirst() throws Exception {
        Activity chat = open(ChatIntents.createOne2OneChatIntent(app, BUDDY, true));
        View mic = chat.findViewById(R.id.chat_input_button_mic);
        for (int note = 0; note < 2; note++) {
            // held, let go, then sent from the recording panel
            assertTrue(mic.isShown() && mic.isEnabled());
            mic.performLongClick();
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            View send = chat.findViewById(R.id.chat_input_wave_container).findViewById(R.id.chat_input_wave_send);
            assertTrue(send.isShown());
            send.performClick();
            idle();
        }

        Cursor rows = history("chat_id = ? AND type = 7", BUDDY);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    @Test
    public void chatWithContactWithoutRcsOpensInSmsMode() throws Exception {
        // The app is the phone's SMS app; the contact has no RCS
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Activity chat = open(ChatIntents.createOne2OneChatIntent(app, "+4915199999999", true));

        assertFalse(chat.isFinishing());
        assertEquals(MessageChannel.SMS, ((InputComposeView) chat.findViewById(R.id.chat_input_compose)).getComposeMode());
    }

    @Test
    public void chatOpenedFromContactsDataRowStaysOnThatContact() throws Exception {
        Uri row = ContactListFragmentTest.addContact(app, "Ben", "Buddy", BUDDY);
        // The address book hands the contact's data row to the app's chat entry, which the system resolves
        ComponentName entry = new ComponentName(app, "com.meldalio.joyn.SingleChatActivity");
        Activity chat = open(new Intent(Intent.ACTION_VIEW, row).setClassName(app,
                app.getPackageManager().getActivityInfo(entry, 0).targetActivity));

        assertFalse(chat.isFinishing());
        type(chat, "Found you in my contacts");
        Cursor sent = history("_data = ?", "Found you in my contacts");
        assertTrue(sent.moveToFirst());
        assertEquals(BUDDY, sent.getString(3));
        sent.close();
    }

    @Test
    public void chatsTabSearchesTwiceInARow() throws Exception {
        RcsApplication.getRcsComponent().getGroupChatApi().addStandaloneMessage(
                ChatIdFactory.singleChatId("+4915166666661"), "Lunch at noon?");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("fromMessagingHome", true)).setup();
        idle();
        HomeActivity home = controller.get();
        MenuItem search = ((Toolbar) home.findViewById(R.id.ab_custom_toolbar)).getMenu().findItem(R.id.menu_item_search);
        search.expandActionView();

        // Each query searches the whole history: the message found shows under its header
        ListView list = home.findViewById(R.id.history_list);
        for (String query : new String[] {"lunch", "lunch at"}) {
            ((SearchView) search.getActionView()).setQuery(query, false);
            idle();
            boolean found = false;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView snippet = list.getChildAt(i).findViewById(R.id.history_item_snippet);
                found |= "Lunch at noon?".contentEquals(snippet.getText());
            }
            assertTrue(query, found);
        }
        controller.pause().stop().destroy();
    }

    /** A contact added after the address book was polled counts, once polled, in the polling the new chat screen shows */
    @Test
    public void contactAddedAfterPollingIsCountedForNewChat() throws Exception {
        String[] numbers = {"+4915100000071", "+4915100000072", "+4915100000073"};
        ContactListFragmentTest.addContact(app, "Ann", "One", numbers[0]);
        ContactListFragmentTest.addContact(app, "Bob", "Two", numbers[1]);
        idle();
        CoreEventHandler core = new CoreEventHandler(CoreDispatcher.INSTANCE);
        core.handleCapabilitiesPollingStarted(Arrays.asList(numbers[0], numbers[1]), true);
        ContactListFragmentTest.addContact(app, "Cy", "Three", numbers[2]);
        // The next polling asks only for the new contact
        core.handleCapabilitiesPollingStarted(Arrays.asList(numbers[2]), false);

        assertEquals(3, RcsApplication.getRcsComponent().getPollingMonitor().getRegisteredCount());
    }

    /** The app's side of the web access session: what the browser's chat requests reach */
    private static WebChatAccess web() {
        return ReflectionHelpers.getField(RcsApplication.getWebAccessComponent().getWebAccessManager(), "chatAccess");
    }

    /** A group muted from the web for an hour is listed to the web as muted, with that hour left */
    @Test
    public void groupMutedFromTheWebForAnHourIsListedWithItsTimeLeft() throws Exception {
        Activity chat = open(ChatIntents.createNewGroupChatIntent(app, new String[] {BUDDY, "+4915112345677"}, "Quiet"));
        type(chat, "Shh");
        Cursor row = history("_data = ?", "Shh");
        assertTrue(row.moveToFirst());
        String group = row.getString(3);
        row.close();

        web().muteGroup(group, 3600000L);

        long left = -1;
        for (Pair<String, Long> muted : web().getMutedGroups()) {
            left = group.equals(muted.first) ? muted.second : left;
        }
        assertTrue(String.valueOf(left), left > 3500000L && left <= 3600000L);
    }

    /** A picture and a location of one chat, forwarded from the web to another chat, are queued there as they are */
    @Test
    public void pictureAndLocationForwardedFromTheWebReachTheOtherChat() throws Exception {
        MessagingApi3 messaging = RcsApplication.getRcsComponent().getGroupChatApi();
        File picture = new File(app.getFilesDir(), "forwarded.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        String from = "+4915177777771";
        String to = "+4915177777772";
        messaging.addStandaloneMessage(ChatIdFactory.singleChatId(to), "forwards follow");
        GeolocPush place = new GeolocPush("Harbour", 53.54, 9.985, 0, 0);
        int fileId = (int) messaging.findHistoryIdByMessageId(
                messaging.addFile(ChatIdFactory.singleChatId(from), picture.getPath(), null)).getRecordId();
        int placeId = (int) messaging.findHistoryIdByMessageId(
                messaging.addLocation(ChatIdFactory.singleChatId(from), place)).getRecordId();

        List<String> results = new ArrayList<>();
        web().forward(to, "im", Arrays.asList(new WebEntry.Builder().setId(fileId).setType("file_transfer").build(),
                new WebEntry.Builder().setId(placeId).setType("location").build()),
                (success, code, info) -> results.add(success + " " + code));
        idle();

        assertEquals(Arrays.asList("true 200"), results);
        Cursor file = history("chat_id = ? AND type = 7 AND _data = ?", to, picture.getPath());
        assertEquals(1, file.getCount());
        file.close();
        Cursor location = history("chat_id = ? AND type = 13 AND _data = ?", to, GeolocPush.formatGeolocToStr(place));
        assertEquals(1, location.getCount());
        location.close();
    }

    /** A picture of a one-to-one chat, opened in the web, is handed over as its file */
    @Test
    public void pictureOfAOneToOneChatOpensInTheWeb() throws Exception {
        MessagingApi3 messaging = RcsApplication.getRcsComponent().getGroupChatApi();
        File picture = new File(app.getFilesDir(), "shown.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        int fileId = (int) messaging.findHistoryIdByMessageId(
                messaging.addFile(ChatIdFactory.singleChatId("+4915177777773"), picture.getPath(), null)).getRecordId();

        List<File> files = new ArrayList<>();
        web().getFileTransferContent(fileId, "file_transfer", "file", (file, mimeType) -> files.add(file));

        assertEquals(Arrays.asList(picture), files);
    }

    /**
     * A row of a chat's shared media that showed a received picture, only its preview here, and is scrolled on to a
     * sent picture before that preview is decoded shows the sent picture
     */
    @Test
    public void sharedMediaRowScrolledOnShowsItsNewPicture() throws Exception {
        File sent = new File(app.getFilesDir(), "sent.jpg");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        Bitmap small = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.RED);
        small.compress(Bitmap.CompressFormat.JPEG, 90, preview);
        MediaAdapter.MediaItem received = new MediaAdapter.MediaItem();
        received.content = "http://127.0.0.1:9/received.jpg";
        received.mimeType = MimeType.fromMimeType("image/jpeg");
        received.thumbnail = preview.toByteArray();
        MediaAdapter.MediaItem mine = new MediaAdapter.MediaItem();
        mine.content = sent.getPath();
        mine.mimeType = MimeType.fromMimeType("image/jpeg");

        MediaAdapter gallery = new MediaAdapter(app, null, false);
        gallery.setItems(Arrays.asList(new MediaAdapter.MediaItem[] {received, null, null},
                new MediaAdapter.MediaItem[] {mine, null, null}));
        RecyclerView.ViewHolder row = gallery.onCreateViewHolder(new FrameLayout(app), 0);
        // The list shows the row of the received picture, then reuses it for the sent one
        gallery.onBindViewHolder(row, 0);
        gallery.onBindViewHolder(row, 1);

        ImageView cell = row.itemView.findViewById(R.id.shared_media_gallery_item_background);
        boolean shown = false;
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            // Picasso hands its loads over in batches, after a while on the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (cell.getDrawable() instanceof BitmapDrawable) {
                Bitmap image = ((BitmapDrawable) cell.getDrawable()).getBitmap();
                int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
                shown = Color.blue(pixel) > 200 && Color.red(pixel) < 60;
            }
        }
        assertTrue(shown);
    }

    /** A row of a chat's shared media that is scrolled on from a sent picture to a document shows no picture */
    @Test
    public void sharedMediaRowScrolledOnToADocumentShowsNoPicture() throws Exception {
        File sent = new File(app.getFilesDir(), "kept.jpg");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaAdapter.MediaItem picture = new MediaAdapter.MediaItem();
        picture.content = sent.getPath();
        picture.mimeType = MimeType.fromMimeType("image/jpeg");
        MediaAdapter.MediaItem document = new MediaAdapter.MediaItem();
        document.content = new File(app.getFilesDir(), "notes.pdf").getPath();
        document.mimeType = MimeType.fromMimeType("application/pdf");

        MediaAdapter gallery = new MediaAdapter(app, null, false);
        gallery.setItems(Arrays.asList(new MediaAdapter.MediaItem[] {picture, null, null},
                new MediaAdapter.MediaItem[] {document, null, null}));
        RecyclerView.ViewHolder row = gallery.onCreateViewHolder(new FrameLayout(app), 0);
        gallery.onBindViewHolder(row, 0);
        gallery.onBindViewHolder(row, 1);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        assertEquals(null, ((ImageView) row.itemView.findViewById(R.id.shared_media_gallery_item_background)).getDrawable());
    }
}
