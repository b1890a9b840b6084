package com.meldalio.joyn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import imsnetwork.ImsNetwork;

/**
 * File transfer through the network's content server, from the app's start: a picture picked in A's chat with B
 * (phone B a JVM of its own, {@link PhoneB}) is uploaded, its info reaches B's chat, B downloads it, and both
 * histories show the transfer done with the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class FileTransferJobsTest {

    private static final String A = "+4915100000011";
    private static final String B = "+4915100000012";

    /** The picture A sends, which B compares its download with */
    private static final File PICTURE = new File("target", "FileTransferJobsTest.jpg").getAbsoluteFile();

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

    /**
     * The file of the last file transfer of the history in this direction (6 in, 7 out) once its delivery or display
     * is recorded (reported by the receiver, or reported to the sender), else null
     */
    static File done(int type) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"status", "_data"}, "type = ?", new String[] {String.valueOf(type)}, "_id DESC")) {
            return row.moveToFirst() && (row.getInt(0) == 7 || row.getInt(0) == 8) ? new File(row.getString(1)) : null;
        }
    }

    @Test
    public void picturePickedInAsChatIsDownloadedByB() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(PICTURE)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(Subscriber.activate());
        assertTrue(await(() -> network.proxy.contact(B) != null));
        ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                ChatIntents.createOne2OneChatIntent(app, B, true)).setup();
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
        assertTrue(await(() -> PICTURE.equals(done(7))));
        screen.pause().stop().destroy();
        // B downloaded it and has A's bytes
        phoneB.finish(90);
        RcsApplication.getInstance().stopCore();
        Core.terminateCore();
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

    /**
     * Phone B: registers, accepts the file that A offers in their chat, and has it downloaded with A's bytes; it stays
     * registered until A is done
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {
        @Test
        public void downloadsWhatASends() throws Exception {
            assertTrue(Subscriber.activate());
            ActivityController<ChatOne2OneActivity> screen = Robolectric.buildActivity(ChatOne2OneActivity.class,
                    ChatIntents.createOne2OneChatIntent(RuntimeEnvironment.getApplication(), A, true)).setup();
            View chat = screen.get().getWindow().getDecorView();
            assertTrue(await(() -> visible(chat, R.id.chat_item_status_confirm) != null));
            ((ViewGroup) visible(chat, R.id.chat_item_status_confirm)).getChildAt(0).performClick();
            assertTrue(await(() -> done(6) != null && done(6).isFile()));
            assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), Files.readAllBytes(done(6).toPath()));
            screen.pause().stop().destroy();
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }
    }
}
