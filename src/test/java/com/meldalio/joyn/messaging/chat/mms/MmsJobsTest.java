package com.meldalio.joyn.messaging.chat.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendConf;
import com.google.android.mms.pdu_alt.SendReq;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.Subscriber;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.FileTransferActivity;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.mms.MmsStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.Radio;
import imsnetwork.MmscServer;

/**
 * MMS on the phone, the app its default SMS app: the notification of an MMS that waits at the MMS center is downloaded
 * into the inbox; a picture sent from a chat with a contact without RCS reaches the MMS center, which names the phone's
 * number as its sender, and is stored as sent; one that waits to be sent again after another app became the SMS app
 * is told as failed.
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
        Radio.push(app, leftAtTheMmsc(picture));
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

        // the MMS, from a sender not heard from before, is notified as such; with the sender's SMS after it, the
        // notification shows the MMS as such and the SMS by its text
        String mms = app.getString(R.string.notification_mms_received);
        assertTrue(notified(mms));
        Radio.deliver(app, "+4917699999999", "Did you get my picture?");
        idle();
        assertTrue(notified(mms, "Did you get my picture?"));
    }

    @Test
    public void notificationOfAnMmsLeftAtTheMmscTellsItsSize() throws Exception {
        // The user turned off fetching MMS by themselves; another phone sent a 3 kB picture to the MMS center
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("joyn_preferences_extended_sms_auto_retrieve_mms", false).apply();
        byte[] notification = leftAtTheMmsc(new byte[3 * 1024]);
        Radio.push(app, notification);
        idle();

        // the notification offers it for download with its size, as the MMS center told it
        long size = ((NotificationInd) new PduParser(notification).parse()).getMessageSize();
        String offer = app.getString(R.string.notification_mms_confirmation, size / 1024 + "KB", "");
        boolean told = false;
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            NotificationCompat.MessagingStyle messages = NotificationCompat.MessagingStyle
                    .extractMessagingStyleFromNotification(shown);
            for (int i = 0; messages != null && i < messages.getMessages().size(); i++) {
                told |= messages.getMessages().get(i).getText().toString().startsWith(offer);
            }
        }
        assertTrue(told);
    }

    /** Another phone's picture, sent to the MMS center; returns the notification that the center makes of it */
    private byte[] leftAtTheMmsc(byte[] picture) throws Exception {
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
        return MmscServer.notification(new String(conf.getMessageId()));
    }

    private boolean notified(String... texts) {
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            NotificationCompat.MessagingStyle messages = NotificationCompat.MessagingStyle
                    .extractMessagingStyleFromNotification(notification);
            boolean shown = messages != null && messages.getMessages().size() == texts.length;
            for (int i = 0; shown && i < texts.length; i++) {
                shown = texts[i].contentEquals(messages.getMessages().get(i).getText());
            }
            if (shown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a picture from a one-to-one chat as a user does: the share menu's gallery page hands the picked picture to
     * the chat, whose preview screen sends it back to the chat's MMS attachments; the chat's send sends them. Returns
     * the chat and the preview screens.
     */
    private List<ActivityController<?>> sendPictureFromChat() throws Exception {
        Intent intent = ChatIntents.createOne2OneChatIntent(app, "+4917612345678", true);
        ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(Class.forName(intent
                .getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup();
        idle();
        AppCompatActivity chat = screen.get();
        chat.findViewById(R.id.chat_input_button_share).performClick();
        idle();
        File picture = new File(app.getFilesDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (Fragment page : chat.getSupportFragmentManager().getFragments()) {
            if (page instanceof GalleryFragment) {
                ((GalleryFragment.GalleryFragmentContainer) page.getActivity()).onImagePathSelected(picture.getPath());
            }
        }
        idle();
        Intent preview = shadowOf(app).getNextStartedActivity();
        ActivityController<FileTransferActivity> previewScreen = Robolectric.buildActivity(FileTransferActivity.class,
                preview).setup();
        previewScreen.get().findViewById(R.id.file_transfer_send).performClick();
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, shadowOf(previewScreen.get()).getResultIntent());
        idle();
        chat.findViewById(R.id.chat_input_button_send).performClick();
        idle();
        return List.of(previewScreen, screen);
    }

    @Test
    public void pictureSentFromChatReachesTheMmscAndIsStoredAsSent() throws Exception {
        List<ActivityController<?>> screens = sendPictureFromChat();

        Cursor sent = app.getContentResolver().query(Telephony.Mms.Sent.CONTENT_URI, new String[] {"m_id"}, null, null,
                null);
        assertTrue(sent.moveToFirst());
        // the MMS center keeps it under the id it confirmed, from the phone's number
        NotificationInd kept = (NotificationInd) new PduParser(MmscServer.notification(sent.getString(0))).parse();
        assertEquals(Subscriber.number(), kept.getFrom().getString());
        sent.close();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void pictureLeftToBeSentAgainWhenAnotherAppBecameTheSmsAppIsToldAsFailed() throws Exception {
        // The MMS center can't be reached for now: nothing answers at the address that the access point names
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        ContentValues apn = new ContentValues();
        apn.put("mmsc", "http://127.0.0.1:" + closed + "/mms");
        app.getContentResolver().update(Telephony.Carriers.CONTENT_URI, apn, null, null);
        SendStatuses statuses = new SendStatuses();
        EventBus.getDefault().register(statuses);
        List<ActivityController<?>> screens = sendPictureFromChat();
        Cursor outbox = app.getContentResolver().query(Telephony.Mms.Outbox.CONTENT_URI, new String[] {"_id"}, null,
                null, null);
        assertTrue(outbox.moveToFirst());
        HistoryId stored = HistoryId.of(ChatMessageType.MMS_OUT, outbox.getLong(0));
        outbox.close();

        // While the picture waits to be sent again, the user makes another app the phone's SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        idle();
        idle();

        // the screens are told that this picture failed
        assertEquals(List.of(stored + " " + MmsStatus.FailedNotDefaultApp), statuses.told);
        EventBus.getDefault().unregister(statuses);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The send results of MMS that the app tells its screens */
    public static final class SendStatuses {
        final List<String> told = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MmsSendStatus status) {
            told.add(status.getHistoryId() + " " + status.getStatus());
        }
    }

    @Test
    public void mmsNetworkConnectedByAnotherAppLeavesTheAppRunning() throws Exception {
        // Another app brought up the MMS network; the system tells every app that listens for the change
        NetworkInfo mms = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE_MMS, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mms));
        idle();
    }
}
