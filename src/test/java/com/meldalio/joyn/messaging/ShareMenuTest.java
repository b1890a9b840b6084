/*
 * Drives the share and media menus of a one-to-one chat under Robolectric and checks what each
 * page sends. Each test opens the chat through openChat, which keeps the controller in screen so
 * the After hook can take it down. The test then opens a menu, switches pages and acts on a page's
 * views or its fragment. Results are checked against the buddy's newest history row and against
 * the chat adapter's items. The page helper finds a menu page among the activity's fragments by
 * type, and listed searches the adapter for an item's content.
 */
package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.EmojiMenuFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.QuickCameraFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.ShareMenuLocationFragment;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.ui.mediamenu.EmojiListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The share and media menus of a one-to-one chat: the share menu opens with its camera and gallery pages and closes,
 * a picture picked in it goes out in that chat as a file transfer and a place on its location page as a location, each
 * shown in the chat at once; an emoji picked in the media menu goes into the input, a sticker tapped on its stickers
 * page goes out as a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ShareMenuTest {

    /**
     * A different buddy from the other screen tests; it is the chat id the history queries filter
     * on.
     */
    private static final String BUDDY = "+4915177777777";

    /**
     * Three rounds of two simulated seconds on the main looper, each followed by 300 ms of real
     * sleep, so work posted back from other threads runs.
     */
    private static void idle() throws InterruptedException {
        // The chat manager and the file task work on their own threads
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    private Application app;
    /**
     * Set by openChat; it stays null when a test fails before opening the chat, which the After
     * hook checks.
     */
    private ActivityController<? extends AppCompatActivity> screen;

    /** Closes the chat, so the next test starts with none */
    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Runs before each test, so the buddy is stored as able to chat and to receive files.
     */
    @Before
    public void activatedServiceAndRcsBuddy() {
        app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setFileTransferSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);
    }

    private AppCompatActivity openChat() throws Exception {
        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        // The intent's component names the chat screen's class, which is loaded and narrowed to
        // AppCompatActivity before it is built and taken through its lifecycle.
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), intent).setup();
        idle();
        return screen.get();
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached; only the
     * activity's own fragment manager is searched, not child managers.
     */
    private static <T> T page(AppCompatActivity chat, Class<T> type) {
        for (Fragment page : chat.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /**
     * Rows come newest first, with type, chat_id and _data at indexes 0, 1 and 2. The caller
     * closes the cursor.
     */
    private Cursor history(String selection, String arg) {
        return app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "chat_id", "_data"},
                selection, new String[] {arg}, "_id DESC");
    }

    @Test
    public void pictureFromShareMenuIsSentAsFileTransfer() throws Exception {
        AppCompatActivity chat = openChat();
        chat.findViewById(R.id.chat_input_button_share).performClick();
        idle();

        assertTrue(chat.findViewById(R.id.chat_share_menu).isShown());
        // The camera page is attached as soon as the menu opens.
        assertTrue(page(chat, QuickCameraFragment.class) != null);
        GalleryFragment gallery = page(chat, GalleryFragment.class);

        File picture = new File(app.getFilesDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 64 by 48 JPEG is written, so the file transfer has a non-empty file to send.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the gallery page hands the picked picture to its container, the chat
        ((GalleryFragment.GalleryFragmentContainer) gallery.getActivity()).onImagePathSelected(picture.getPath());
        // The picked path is handed to the chat, which is the gallery's container activity.
        idle();

        // The row is found by the picture's path, which the history stores as _data.
        Cursor row = history("_data = ?", picture.getPath());
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_FT_OUT.getCode(), row.getInt(0));
        assertEquals(BUDDY, row.getString(1));
        row.close();
        // The picture is already listed in the open chat.
        assertTrue(listed(chat, picture.getPath()));

        // the share button again closes the menu
        chat.findViewById(R.id.chat_input_button_share).performClick();
        idle();
        // isShown is false once the menu or any of its parents is hidden.
        assertFalse(chat.findViewById(R.id.chat_share_menu).isShown());
    }

    @Test
    public void placeOnLocationPageIsSentAsLocationMessage() throws Exception {
        AppCompatActivity chat = openChat();
        chat.findViewById(R.id.chat_input_button_share).performClick();
        idle();
        ViewPager pager = chat.findViewById(R.id.viewPager);
        // The location page is found by its option rather than by a fixed index.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((ShareMenuPagerAdapter) pager.getAdapter()).getOption(i) == ShareOption.LOCATION) {
                pager.setCurrentItem(i, false);
            }
        }
        idle();
        ShareMenuLocationFragment location = page(chat, ShareMenuLocationFragment.class);

        // the phone gets a fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is placed in Berlin, so the message content should contain the latitude 52.52.
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow location manager, which passes it to the page's listeners.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();

        View send = location.getView().findViewById(R.id.fragment_location_send);
        // Send is enabled only once a fix has been received.
        assertTrue(send.isEnabled());
        send.performClick();
        idle();

        Cursor row = history("chat_id = ?", BUDDY);
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_LOCATION_OUT.getCode(), row.getInt(0));
        assertTrue(row.getString(2).contains("52.52"));
        // The location is already listed in the open chat.
        assertTrue(listed(chat, row.getString(2)));
        row.close();
    }

    @Test
    public void emojiPickedInMediaMenuLandsInTheInput() throws Exception {
        AppCompatActivity chat = openChat();
        chat.findViewById(R.id.chat_input_button_media).performClick();
        idle();

        // Stays null if no EmojiMenuFragment is attached, and then the next lookup throws.
        EmojiListFragment emoji = null;
        for (Fragment page : chat.getSupportFragmentManager().getFragments()) {
            if (page instanceof EmojiMenuFragment) {
                // The emoji grid is the first child fragment of the emoji menu page.
                emoji = (EmojiListFragment) page.getChildFragmentManager().getFragments().get(0);
            }
        }
        RecyclerView grid = emoji.getView().findViewById(R.id.rv_content);
        // The click goes to the cell's container view rather than to the row itself.
        grid.getChildAt(0).findViewById(R.id.fl_container).performClick();
        idle();

        // Only checks that the input is no longer empty; which emoji was picked is not checked.
        assertTrue(((EditText) chat.findViewById(R.id.chat_input_edittext)).getText().length() > 0);
    }

    @Test
    public void stickerTappedInMediaMenuIsSentAsSticker() throws Exception {
        AppCompatActivity chat = openChat();
        chat.findViewById(R.id.chat_input_button_media).performClick();
        ViewPager pager = chat.findViewById(R.id.media_menu_view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Picks the stickers page by its option; the media pager shares its adapter type with
            // the share menu.
            if (((ShareMenuPagerAdapter) pager.getAdapter()).getOption(i) == MediaMenuOption.STICKERS) {
                pager.setCurrentItem(i, false);
            }
        }
        idle();

        RecyclerView stickers = chat.findViewById(R.id.stickers_list_rv);
        // Taps the first sticker in the list.
        stickers.getChildAt(0).performClick();
        idle();

        Cursor row = history("chat_id = ?", BUDDY);
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_STICKER_OUT.getCode(), row.getInt(0));
        // The sticker's _data is a file path, and the file has content.
        assertTrue(new File(row.getString(2)).length() > 0);
        row.close();
    }

    /** Whether the open chat lists an item whose content has the part */
    private static boolean listed(AppCompatActivity chat, String part) {
        // Returns true on the first item whose content, turned into a string, contains the part;
        // null items are skipped, and String.valueOf turns null content into the text null.
        ChatAdapter items = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter();
        for (int i = 0; i < items.getItemCount(); i++) {
            if (items.getItem(i) != null && String.valueOf(items.getItem(i).getContent()).contains(part)) {
                return true;
            }
        }
        return false;
    }
}
