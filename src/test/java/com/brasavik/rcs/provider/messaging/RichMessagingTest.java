/*
 * Stores an outgoing chat message through RichMessaging, marks it queued, and reads it back three
 * ways: from the contact's queue, from the message info, and from the conversation's row in the
 * threads provider. The event log and threads providers are both registered before createInstance,
 * because the message is checked in both.
 */
package com.brasavik.rcs.provider.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.eventlogs.EventLogProvider;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.threads.RichMessagingThreadsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichMessagingTest {

    private static final String CONTACT = "+4917012345678";

    @Test
    public void chatMessageIsStoredQueuedAndListed() throws Exception {
        Application app = CoreTestEnvironment.start(RichMessaging.class, RichProviderHelper.class);
        CoreTestEnvironment.provider(EventLogProvider.class, "eventlogs");
        CoreTestEnvironment.provider(RichMessagingThreadsProvider.class, "threads");
        RichMessaging.createInstance(app);
        RichMessaging messaging = RichMessaging.getInstance();

        // The message is stored as in progress; the later checks for STATUS_QUEUED show that
        // markChatMessageAsQueued changed the stored status.
        messaging.addChatMessage(new InstantMessage("msg1", "tel:" + CONTACT, "Hello", true, null), CONTACT, null, false, false,
                EventLogData.STATUS_IN_PROGRESS);
        assertTrue(messaging.markChatMessageAsQueued("msg1"));

        // The contact's queue lists only this message, and this contact is the only one with a
        // queue.
        assertEquals(Collections.singletonList("msg1"), messaging.getSingleChatQueueMessages(CONTACT));
        assertEquals(Collections.singletonList(CONTACT), messaging.getSingleChatQueues());
        // The message info reports the text, the outgoing chat type and the queued status.
        MessageInfo info = messaging.getMessageInfo("msg1");
        assertEquals("Hello", info.getData());
        assertEquals(EventLogData.TYPE_OUTGOING_CHAT_MESSAGE, info.getType());
        assertEquals(EventLogData.STATUS_QUEUED, info.getStatus());

        // The conversation's thread shows the message
        Cursor thread = app.getContentResolver().query(RichMessagingThreads.CONTENT_URI,
                new String[] {"th_type", "msg_data", "msg_status"}, "th_id = ?", new String[] {CONTACT}, null);
        // The thread row is found by th_id equal to the contact number; it has the single-chat
        // type and the message's text and queued status, so marking the message queued reaches the
        // thread as well.
        assertTrue(thread.moveToFirst());
        assertEquals(RichMessagingThreads.THREAD_TYPE_SINGLE, thread.getInt(0));
        assertEquals("Hello", thread.getString(1));
        assertEquals(EventLogData.STATUS_QUEUED, thread.getInt(2));
        thread.close();
    }
}
