package com.meldalio.joyn.messaging.chat.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendConf;
import com.google.android.mms.pdu_alt.SendReq;
import com.meldalio.joyn.ShowApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import device.Radio;
import imsnetwork.MmscServer;

/**
 * MMS on the phone, the app its default SMS app: the notification of an MMS that waits at the MMS center is downloaded
 * into the inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class MmsJobsTest {

    private Application app;

    @Before
    public void defaultSmsApp() {
        app = RuntimeEnvironment.getApplication();
        // The user made the app the phone's SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // The XMS manager is the process's, and each test a new process: it watches this test's phone, not the last's
        XMSManager.getInstance().stopXMSMonitoring();
        XMSManager.getInstance().startXMSMonitoring();
    }

    private static void idle() throws InterruptedException {
        // The MMS work runs on the work queue's threads
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    @Test
    public void notificationOfAnMmsAtTheMmscIsDownloadedIntoTheInbox() throws Exception {
        // Another phone sent a picture to the MMS center, which pushes its notification to this one
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        SendReq request = new SendReq();
        request.setFrom(new EncodedStringValue("+4917699999999"));
        request.setTo(EncodedStringValue.encodeStrings(new String[] {"+4917612345678"}));
        request.setDate(System.currentTimeMillis() / 1000);
        PduPart part = new PduPart();
        part.setContentType("image/png".getBytes());
        part.setContentLocation("picture.png".getBytes());
        part.setData(picture);
        PduBody body = new PduBody();
        body.addPart(part);
        request.setBody(body);
        HttpURLConnection mmsc = (HttpURLConnection) new URL(MmscServer.start()).openConnection();
        mmsc.setDoOutput(true);
        try (OutputStream out = mmsc.getOutputStream()) {
            out.write(new PduComposer(app, request).make());
        }
        SendConf conf;
        try (InputStream in = mmsc.getInputStream()) {
            conf = (SendConf) new PduParser(in.readAllBytes()).parse();
        }
        Radio.push(app, MmscServer.notification(new String(conf.getMessageId())));
        idle();

        Cursor inbox = app.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI, new String[] {"_id", "m_type"},
                null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals(132, inbox.getInt(1)); // the message itself (m-retrieve-conf), the notification gone
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + inbox.getLong(0) + "/part"),
                new String[] {"_id"}, "ct = ?", new String[] {"image/png"}, null);
        assertTrue(parts.moveToFirst());
        try (InputStream data = app.getContentResolver().openInputStream(
                Uri.parse("content://mms/part/" + parts.getLong(0)))) {
            assertArrayEquals(picture, data.readAllBytes());
        }
        parts.close();
        inbox.close();
    }
}
