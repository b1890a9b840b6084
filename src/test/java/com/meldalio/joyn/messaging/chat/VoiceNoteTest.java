package com.meldalio.joyn.messaging.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * A voice note recorded in a chat: the phone's recorder leaves the recording in the file the chat gave it, which is
 * sent as a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class VoiceNoteTest {

    private static final String BUDDY = "+4915191919191";

    private static void idle() throws InterruptedException {
        // The chat manager and the file task work on their own threads
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    @Test
    public void voiceNoteRecordedInChatIsSentAsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setFileTransferSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);
        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        Activity chat = screen.get();

        // The user taps the mic, speaks for a second and sends the recording (the send of the recording panel, not the
        // hidden one of the compose bar)
        chat.findViewById(R.id.chat_input_button_mic).performClick();
        Thread.sleep(1000);
        chat.findViewById(R.id.chat_input_wave_container).findViewById(R.id.chat_input_wave_send).performClick();
        idle();

        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "_data"},
                "chat_id = ?", new String[] {BUDDY}, null);
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_FT_OUT.getCode(), row.getInt(0));
        assertTrue(new File(row.getString(1)).length() > 0);
        row.close();
        screen.pause().stop().destroy();
    }
}
