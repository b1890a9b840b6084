package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.QuickCameraFragment;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The share menu of a one-to-one chat: it opens with its camera and gallery pages, and a picture picked in it goes
 * out in that chat as a file transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ShareMenuTest {

    private static final String BUDDY = "+4915177777777";

    private static void idle() throws InterruptedException {
        // The chat manager and the file task work on their own threads
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    @Test
    public void pictureFromShareMenuIsSentAsFileTransfer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setFileTransferSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);

        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        AppCompatActivity chat = (AppCompatActivity) Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
        idle();
        chat.findViewById(R.id.chat_input_button_share).performClick();
        idle();

        GalleryFragment gallery = null;
        boolean camera = false;
        for (Fragment page : chat.getSupportFragmentManager().getFragments()) {
            camera |= page instanceof QuickCameraFragment;
            if (page instanceof GalleryFragment) {
                gallery = (GalleryFragment) page;
            }
        }
        assertTrue(camera);

        File picture = new File(app.getFilesDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the gallery page hands the picked picture to its container, the chat
        ((GalleryFragment.GalleryFragmentContainer) gallery.getActivity()).onImagePathSelected(picture.getPath());
        idle();

        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "chat_id"},
                "_data = ?", new String[] {picture.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_FT_OUT.getCode(), row.getInt(0));
        assertEquals(BUDDY, row.getString(1));
        row.close();
    }
}
