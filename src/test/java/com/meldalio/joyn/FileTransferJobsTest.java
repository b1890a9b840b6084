package com.meldalio.joyn;

import static com.meldalio.joyn.NetworkJobsTest.await;
import static com.meldalio.joyn.NetworkJobsTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * File transfer through the network's content server, from the app's start, on two phones that are JVMs of their
 * own: a picture picked in A's chat with B ({@link Sender}) is uploaded, its info reaches B's chat, B ({@link Receiver})
 * downloads it, and both histories show the transfer done with the same bytes; a sticker and a contact card sent from
 * A's chat ({@link KindsSender}) arrive on B ({@link KindsReceiver}) as their kinds.
 */
public class FileTransferJobsTest {

    private static final String A = "+4915100000011";
    private static final String B = "+4915100000012";

    /** The picture A sends, which B compares its download with */
    private static final File PICTURE = new File("target", "FileTransferJobsTest.jpg").getAbsoluteFile();

    @Test
    public void pictureAcrossTwoPhones() throws Exception {
        PhoneProcess.acrossTwoPhones(Sender.class, A, Receiver.class, B);
    }

    @Test
    public void stickerAndContactCardAcrossTwoPhones() throws Exception {
        PhoneProcess.acrossTwoPhones(KindsSender.class, A, KindsReceiver.class, B);
    }

    /** Status of the last row of the history of this type, or -1 */
    static int statusOf(int type) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"status"}, "type = ?", new String[] {String.valueOf(type)}, "_id DESC")) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    /** Phone A: taps a sticker in its chat with B's media menu, then picks a contact on its share menu's contacts page */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class KindsSender {
        @Test
        public void sendsAStickerAndAContactCard() throws Exception {
            assertTrue(Subscriber.activate());
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(RuntimeEnvironment.getApplication(), B, true)).setup();
            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B).isFileTransferHttpSupported()));
            show(screen.get(), R.id.chat_input_button_media, R.id.media_menu_view_pager, MediaMenuOption.STICKERS);
            ((RecyclerView) screen.get().findViewById(R.id.stickers_list_rv)).getChildAt(0).performClick();
            assertTrue(await(() -> statusOf(23) == 7 || statusOf(23) == 8));

            ContactListFragmentTest.addContact(RuntimeEnvironment.getApplication(), "Carla", "Card", "+4915100000019");
            show(screen.get(), R.id.chat_input_button_share, R.id.viewPager, ShareOption.CONTACTS);
            ListView contacts = screen.get().findViewById(R.id.frag_contact_list_list_view);
            assertTrue(await(() -> contacts.getChildCount() > 0));
            contacts.performItemClick(contacts.getChildAt(0), 0, contacts.getItemIdAtPosition(0));
            ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_buttons);
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
            assertTrue(await(() -> statusOf(25) == 7 || statusOf(25) == 8));
            screen.pause().stop().destroy();
            Core.terminateCore();
        }

        /** Opens the menu by its button and shows the page of the option */
        private static void show(Activity chat, int button, int pager, MenuOption option) {
            chat.findViewById(button).performClick();
            ViewPager pages = chat.findViewById(pager);
            for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                if (((ShareMenuPagerAdapter) pages.getAdapter()).getOption(i) == option) {
                    pages.setCurrentItem(i, false);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Phone B, its chat with A closed: the sticker arrives as a sticker, notified as one, and the card as a card */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class KindsReceiver {
        @Test
        public void receivesThemAsTheirKinds() throws Exception {
            assertTrue(Subscriber.activate());
            String sticker = RuntimeEnvironment.getApplication().getString(R.string.notification_sticker_received);
            // downloaded (and maybe reported)
            assertTrue(await(() -> Arrays.asList(5, 7, 8).contains(statusOf(22)) && NetworkJobsTest.notified(sticker)));
            assertTrue(await(() -> statusOf(24) >= 0));
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }
    }

    /** Phone A: picks the picture in its chat with B, and finds it sent and delivered */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class Sender {
        @Test
        public void sendsAPicture() throws Exception {
            try (FileOutputStream out = new FileOutputStream(PICTURE)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            assertTrue(Subscriber.activate());
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(RuntimeEnvironment.getApplication(), B, true)).setup();
            assertTrue(await(() -> ContactsManager.getInstance().getContactCapabilities(B).isFileTransferHttpSupported()));
            screen.get().findViewById(R.id.chat_input_button_share).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GalleryFragment gallery = null;
            for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
                gallery = page instanceof GalleryFragment ? (GalleryFragment) page : gallery;
            }
            assertNotNull(gallery);
            // The gallery page hands the picked picture to its container, the chat
            ((GalleryFragment.GalleryFragmentContainer) gallery.getActivity()).onImagePathSelected(PICTURE.getPath());

            // Uploaded, and its info delivered to B in the chat
            assertTrue(await(() -> status(PICTURE.getPath(), 7) == 7 || status(PICTURE.getPath(), 7) == 8));
            screen.pause().stop().destroy();
            Core.terminateCore();
        }
    }

    /**
     * Phone B: registers, accepts the file that A offers in their chat, and has it downloaded with A's bytes; it stays
     * registered until A is done
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class Receiver {
        @Test
        public void downloadsWhatASends() throws Exception {
            assertTrue(Subscriber.activate());
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(RuntimeEnvironment.getApplication(), A, true)).setup();
            View chat = screen.get().getWindow().getDecorView();
            assertTrue(await(() -> visible(chat, R.id.chat_item_status_confirm) != null));
            ((ViewGroup) visible(chat, R.id.chat_item_status_confirm)).getChildAt(0).performClick();
            assertTrue(await(() -> received() != null));
            assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), Files.readAllBytes(received().toPath()));
            screen.pause().stop().destroy();
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }

        /** The file of the last received transfer, once the history has it received (and maybe reported) */
        private static File received() {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                    new String[] {"status", "_data"}, "type = ?", new String[] {"6"}, "_id DESC")) {
                return row.moveToFirst() && (row.getInt(0) == 5 || row.getInt(0) == 7 || row.getInt(0) == 8)
                        ? new File(row.getString(1)) : null;
            }
        }

        private static View visible(View view, int id) {
            if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
