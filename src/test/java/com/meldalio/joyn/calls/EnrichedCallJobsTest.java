package com.meldalio.joyn.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldalio.joyn.PhoneProcess;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.Subscriber;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraPreviewActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallMapActivity;
import com.meldalio.joyn.calls.incall.ui.activities.SharedSketchActivity;
import com.meldalio.joyn.calls.postcall.ui.activities.PostCallActivity;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;
import com.meldalio.joyn.camera.ui.activities.CameraJobsTest;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.ipcall.ui.activities.NewIpCallContactsListActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.preferences.ui.activities.PreferencesActivity;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenuItem;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListenerAdapter;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import imsnetwork.ImsNetwork;

/**
 * Enriched calls across two phones on the stand-in network, each phone a JVM of its own ({@link PhoneA} and
 * {@link PhoneB}), each playing its part of the jobs in turn. The phones' own calls are the device's part, which the
 * parts play: A's tells B's what the phone network does to B's phone (it rings, the call ends), and B's tells A's what it
 * has shown, through this test, which passes on to each phone what the other writes for it.
 */
public class EnrichedCallJobsTest {

    private static final String A = "+4915100000021";
    private static final String B = "+4915100000022";

    /** Start of a line a phone's part writes for the other phone */
    private static final String TO_OTHER = "to the other phone: ";

    /** The number and the start of the phone's own call, as its device keeps them */
    private static String callWith;
    private static long callStart;

    @Test
    public void jobsAcrossTwoPhones() throws Exception {
        acrossTwoPhones(PhoneA.class, A, PhoneB.class, B);
    }

    /** Two phones' parts, each passed on what the other writes for it ({@link Line}) */
    static void acrossTwoPhones(Class<?> partA, String a, Class<?> partB, String b) throws Exception {
        ImsNetwork network = ImsNetwork.start();
        try {
            PhoneProcess phoneB = new PhoneProcess(partB, b, network.address());
            // B is on the network before A asks for its capabilities
            for (int i = 0; i < 900 && network.proxy.contact(b) == null; i++) {
                Thread.sleep(100);
            }
            PhoneProcess phoneA = new PhoneProcess(partA, a, network.address());
            int fromA = 0;
            int fromB = 0;
            for (int i = 0; i < 6000 && phoneA.output().stream().noneMatch(line -> line.startsWith("Tests run:")
                    || line.startsWith("OK (")); i++) {
                fromA = passOn(phoneA, fromA, phoneB);
                fromB = passOn(phoneB, fromB, phoneA);
                Thread.sleep(100);
            }
            phoneA.finish(60);
            phoneB.finish(60);
        } finally {
            network.stop();
        }
    }

    /** Passes on to a phone the lines the other has written for it from this one on; returns the index to go on from */
    private static int passOn(PhoneProcess from, int line, PhoneProcess to) throws IOException {
        List<String> output = from.output();
        for (; line < output.size(); line++) {
            if (output.get(line).startsWith(TO_OTHER)) {
                to.tell(output.get(line).substring(TO_OTHER.length()));
            }
        }
        return line;
    }

    /** A phone's line to the other, through the test that runs both */
    static final class Line {

        /** Lines the other phone sent, then an empty one when the test is done */
        private static final BlockingQueue<String> told = new LinkedBlockingQueue<>();

        static {
            Thread input = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        told.add(line);
                    }
                } catch (IOException e) {
                    // Ends as the input does
                }
                told.add("");
            });
            input.setDaemon(true);
            input.start();
        }

        static void tell(String line) {
            System.out.println(TO_OTHER + line);
        }

        /**
         * The next line the other phone sent, the main looper running meanwhile; the phone's clock stands while it waits
         * for the other (the app ends its registration half a minute after it goes to the background, to be woken by
         * the operator's push)
         */
        static String next() throws InterruptedException {
            String line;
            while ((line = told.poll(100, TimeUnit.MILLISECONDS)) == null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return line;
        }

        /** Whether the other phone has sent this line by now, the lines before it passed over */
        static boolean heard(String line) {
            for (String next = told.poll(); next != null; next = told.poll()) {
                if (next.equals(line)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Waits up to 60 s, the main looper running meanwhile and its clock going as the real one; asks once a turn */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The phone's microphone: it hears silence, at the pace of the calls' recording (16 kHz, 16 bits, mono) */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                int size = Math.min(sizeInBytes, buffer.remaining());
                buffer.put(new byte[size]);
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * Packets sent and received by the RTP session of this name in the call that ended last, as the app reports its
     * media at the end of a call
     */
    static int[] rtpPackets(String session) {
        int[] packets = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String[] report = item.msg.split("\\|");
            if (report.length > 3 && "MediaDebug".equals(report[0]) && session.equals(report[1])) {
                packets = new int[] {Integer.parseInt(report[2].substring("SentPackets:".length())),
                        Integer.parseInt(report[3].substring("PacketsReceived:".length()))};
            }
        }
        return packets;
    }

    /** Whether the video call history lists one call, with this number: a tap on it calls the number back */
    static boolean videoCallHistoryLists(String number) throws InterruptedException {
        ActivityController<VideoCallHistoryActivity> history = Robolectric.buildActivity(VideoCallHistoryActivity.class,
                VideoCallHistoryActivity.createIntent(RuntimeEnvironment.getApplication())).setup().visible();
        ViewGroup calls = history.get().findViewById(R.id.rv_content);
        boolean listed = await(() -> calls.getChildCount() == 1);
        if (listed) {
            calls.getChildAt(0).findViewById(R.id.ll_root).performClick();
            // The tap's posted work runs before the screen closes: until it has, the app's buttons take no further click
            shadowOf(Looper.getMainLooper()).idle();
            listed = number.equals(started(VideoCallActivity.class).getStringExtra("contact.extra.ipcall"));
        }
        history.pause().stop().destroy();
        return listed;
    }

    /** The device dials a number: it tells the apps of the outgoing call and goes off hook */
    static void dial(String number) {
        callWith = number;
        callStart = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    /** The device rings with a call from a number */
    static void ring(String number) {
        callWith = number;
        callStart = System.currentTimeMillis();
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** The call ends: the device writes it in its call log and goes idle */
    static void hangUp(int type, int seconds) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, callWith);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DURATION, seconds);
        call.put(CallLog.Calls.DATE, callStart);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The phone's call state, as the device gives it to its listeners and broadcasts it */
    static void phoneState(int state, String name, String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, name).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started of this class */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] intent = new Intent[1];
        assertTrue(await(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && intent[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                intent[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return intent[0] != null;
        }));
        return intent[0];
    }

    /** Subject of the pre-call data linked to the last call with this number in the enriched call log, or null */
    static String subjectOfLastCallWith(String number) {
        EnrichedCallLog.LogEntry call = EnrichedCallLog.Calls.getLastCallWith(RuntimeEnvironment.getApplication(), number);
        EnrichedCallLog.CallComposer.Info info = call != null && call.getSetupInfoId() != null
                ? EnrichedCallLog.CallComposer.getInfo(call.getSetupInfoId()) : null;
        return info != null ? info.getSubject() : null;
    }

    /** Whether a window the app draws over other apps shows this text */
    static boolean overlayShows(String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        return windows.getViews().stream().anyMatch(view -> view.isShown() && shows(view, text));
    }

    /** The overlay's in-call menu, once shown */
    static FloatingMenu inCallMenu() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        return (FloatingMenu) windows.getViews().stream().filter(view -> view instanceof FloatingMenu && view.isShown())
                .findFirst().orElse(null);
    }

    /** The overlay's button of an outgoing call, once shown: its menu holds the option that marks the call urgent */
    static FloatingMenu urgentMenu() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        return (FloatingMenu) windows.getViews().stream().filter(view -> view instanceof FloatingMenu && view.isShown()
                && IntStream.range(0, ((FloatingMenu) view).getChildCount()).mapToObj(((FloatingMenu) view)::getChildAt)
                        .anyMatch(item -> item instanceof FloatingMenuItem
                                && ((FloatingMenuItem) item).getItemId() == PreCallOption.URGENT.getViewId()))
                .findFirst().orElse(null);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a notification of the app's tells this text */
    static boolean notified(String text) {
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications()) {
            Parcelable[] messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
            for (int i = 0; messages != null && i < messages.length; i++) {
                if (String.valueOf(((Bundle) messages[i]).getCharSequence("text")).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the view showing this text */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the call ringing on the IP call screen by a swipe on its answer button */
    static void answerBySwipe(Activity call) throws InterruptedException {
        View answer = call.findViewById(R.id.answer_incoming_call_fab);
        assertTrue(await(() -> answer != null && answer.isShown()));
        long now = SystemClock.uptimeMillis();
        answer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        answer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60f, 10f, 0));
        answer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 160f, 10f, 0));
        answer.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 160f, 10f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The in-call options grid's item of this option */
    static View option(Activity screen, InCallOption option) {
        ViewGroup grid = screen.findViewById(R.id.in_call_options_grid);
        String label = screen.getString(option.getLabelId());
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shows(grid.getChildAt(i), label)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("No option " + label);
    }

    /** Accepts the share the other phone offers on the call screen's overlay */
    static void acceptShare(CallCommanderActivity commander) throws InterruptedException {
        assertTrue(await(() -> commander.findViewById(R.id.accept_share_overlay_accept) != null
                && commander.findViewById(R.id.accept_share_overlay_accept).isShown()));
        commander.findViewById(R.id.accept_share_overlay_accept).performClick();
    }

    /** The map the in-call map screen shows */
    static GoogleMap googleMap(InCallMapActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Position of the list's row showing this text, or -1 */
    static int row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Phone A: each job from the app's start, the service turned on by the user */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    @FixMethodOrder(MethodSorters.NAME_ASCENDING)
    public static final class PhoneA {

        private Application app;

        @Before
        public void registered() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // The phone's own call app answers ACTION_CALL
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "com.android.phone";
            dialer.activityInfo.name = "com.android.phone.OutgoingCallBroadcaster";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+49000000001", null)), dialer);
            // The user lets the app draw over other apps, as it asks
            ShadowSettings.setCanDrawOverlays(true);
            assertTrue(Subscriber.activate());
        }

        @After
        public void serviceOff() throws InterruptedException {
            Subscriber.deactivate();
        }

        /**
         * A calls B from the pre-call screen, once the composer session with B is set up, with a subject if one is given
         */
        private void callB(String subject) throws InterruptedException {
            ActivityController<PreCallActivity> screen = Robolectric.buildActivity(PreCallActivity.class,
                    PreCallActivity.createIntent(app, PhoneNumber.parse(B))).setup();
            PreCallActivity preCall = screen.get();
            // The composer session with B is set up once B's capabilities came back
            assertTrue(await(() -> {
                try {
                    return !EnrichedCallApi.getCallComposerSessionsWith(PhoneNumber.parse(B)).isEmpty();
                } catch (ApiException e) {
                    return false;
                }
            }));
            if (subject != null) {
                preCall.findViewById(R.id.precall_subject).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                EditText text = preCall.findViewById(R.id.contact_profile_encall_form).findViewById(R.id.item_details);
                text.setText(subject);
            }
            int calls = shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().size();
            preCall.findViewById(R.id.contact_profile_action_call).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(calls + 1, shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().size());
            screen.pause().stop().destroy();
            // The phone places the call and the network rings B
            dial(B);
            Line.tell("ring");
        }

        @Test
        public void callComposerSubjectShowsOnBWhenItRings() throws Exception {
            // Two calls in a row, the second while the first call's composer session is still open
            for (String subject : new String[] {"Running late", "On my way"}) {
                callB(subject);
                assertTrue(await(() -> Line.heard("subject shown")));

                hangUp(CallLog.Calls.OUTGOING_TYPE, 0);
                Line.tell("missed");
                assertTrue(await(() -> Line.heard("missed")));
                assertEquals(subject, subjectOfLastCallWith(B));
            }
        }

        @Test
        public void callWithNothingSetOffersTheComposerOnTheOverlayWhileItRings() throws Exception {
            callB(null);
            // The overlay's button, which offers to mark the call urgent, opens the call composer for the call
            assertTrue(await(() -> urgentMenu() != null));
            tap(urgentMenu().getMainButton());
            assertEquals(1, started(CallCommanderActivity.class).getIntExtra("precall", 0));

            hangUp(CallLog.Calls.OUTGOING_TYPE, 0);
            Line.tell("missed");
            assertTrue(await(() -> Line.heard("missed")));
        }

        @Test
        public void inCallSketchMapLocationAndPictureFromAShowOnB() throws Exception {
            callB(null);
            Line.tell("answer");
            assertTrue(await(() -> Line.heard("answered")));

            // Once B's capabilities came back the overlay offers the in-call options; a tap opens them
            assertTrue(await(() -> inCallMenu() != null));
            tap(inCallMenu().getMainButton());
            ActivityController<CallCommanderActivity> commander = Robolectric.buildActivity(CallCommanderActivity.class,
                    started(CallCommanderActivity.class)).setup();
            View sketchOption = option(commander.get(), InCallOption.SKETCH);
            assertTrue(await(() -> sketchOption.getAlpha() == 1f));
            sketchOption.performClick();
            ActivityController<SharedSketchActivity> sketch = Robolectric.buildActivity(SharedSketchActivity.class,
                    started(SharedSketchActivity.class)).setup().visible();
            sketch.get().findViewById(R.id.shared_sketch_btn_send).performClick();
            assertTrue(await(() -> Line.heard("sketching")));
            View canvas = sketch.get().mPaintingScreen;
            long now = SystemClock.uptimeMillis();
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20f, 20f, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60f, 60f, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100f, 100f, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100f, 100f, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(await(() -> Line.heard("sketch shown")));
            // A picks a blue picture as the sketch's background from its background menu
            File picture = new File(app.getCacheDir(), "background.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap blue = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                blue.eraseColor(Color.BLUE);
                blue.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            sketch.get().findViewById(R.id.bottom_menu_bg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
            shadowOf(sketch.get()).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            assertTrue(await(() -> Line.heard("background shown")));
            // then removes it through the menu's last row
            sketch.get().findViewById(R.id.bottom_menu_bg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            rows.performItemClick(null, 3, rows.getAdapter().getItemId(3));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(await(() -> Line.heard("background removed")));
            sketch.pause().stop().destroy();

            // The in-call map: A shares the map and, once B has it open, presses a position on it a while
            option(commander.get(), InCallOption.IN_CALL_MAP).performClick();
            ActivityController<InCallMapActivity> map = Robolectric.buildActivity(InCallMapActivity.class,
                    started(InCallMapActivity.class)).setup().visible();
            AbsListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
            int sharedMap = row(sheet, app.getString(R.string.incall_option_shared_map_label_rel_12));
            sheet.performItemClick(sheet.getChildAt(sharedMap), sharedMap, sheet.getItemIdAtPosition(sharedMap));
            assertTrue(await(() -> Line.heard("map shown")));
            View mapView = map.get().getSupportFragmentManager().findFragmentById(R.id.map).getView();
            Point point = new Point(mapView.getWidth() / 4, mapView.getHeight() / 4);
            LatLng position = googleMap(map.get()).getProjection().fromScreenLocation(point);
            now = SystemClock.uptimeMillis();
            View screen = map.get().getWindow().getDecorView();
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, point.x, point.y, 0));
            Line.tell(position.latitude + " " + position.longitude);
            assertTrue(await(() -> Line.heard("position shown")));
            map.pause().stop().destroy();

            // The in-call location, twice: A picks it on the map sheet, taps a place on the map and sends it
            for (int shares = 0; shares < 2; shares++) {
                option(commander.get(), InCallOption.IN_CALL_MAP).performClick();
                ActivityController<InCallMapActivity> place = Robolectric.buildActivity(InCallMapActivity.class,
                        started(InCallMapActivity.class)).setup().visible();
                sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
                int location = row(sheet, app.getString(R.string.incall_option_location_share_label_rel_12));
                sheet.performItemClick(sheet.getChildAt(location), location, sheet.getItemIdAtPosition(location));
                shadowOf(Looper.getMainLooper()).idle();
                googleMap(place.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.516275, 13.377704), 15));
                tap(place.get().getSupportFragmentManager().findFragmentById(R.id.map).getView());
                View send = place.get().findViewById(R.id.incall_locationshare_send);
                assertTrue(await(() -> shows(place.get().getWindow().getDecorView(), "Pariser Platz") && send.isEnabled()));
                send.performClick();
                assertTrue(await(() -> Line.heard("location kept")));
                place.pause().stop().destroy();
            }

            // The in-call picture, twice: A takes it with the in-call camera, sends it from the preview and closes it
            for (int shares = 0; shares < 2; shares++) {
                option(commander.get(), InCallOption.IMAGE).performClick();
                Intent cameraIntent = started(InCallCameraActivity.class);
                ActivityController<InCallCameraActivity> camera = Robolectric.buildActivity(InCallCameraActivity.class,
                        cameraIntent).setup().visible();
                CameraJobsTest.giveSurface(camera.get().findViewById(R.id.transformableCameraTextureView), 640, 480);
                // The camera opens in the background
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                }
                camera.get().findViewById(R.id.captureButton).performClick();
                Intent previewIntent = started(InCallCameraPreviewActivity.class);
                ActivityController<InCallCameraPreviewActivity> preview = Robolectric.buildActivity(
                        InCallCameraPreviewActivity.class, previewIntent).setup().visible();
                preview.get().findViewById(R.id.sendButton).performClick();
                assertTrue(await(() -> preview.get().isFinishing()));
                shadowOf(camera.get()).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview.get()).getResultIntent());
                shadowOf(commander.get()).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
                preview.pause().stop().destroy();
                camera.pause().stop().destroy();
                assertTrue(await(() -> Line.heard("picture shown")));
                commander.get().findViewById(R.id.in_call_content_close).performClick();
            }

            commander.pause().stop().destroy();
            hangUp(CallLog.Calls.OUTGOING_TYPE, 30);
            Line.tell("hung up");
            assertTrue(await(() -> Line.heard("hung up")));
        }

        @Test
        public void postCallNoteAfterAnUnansweredCallReachesB() throws Exception {
            callB(null);
            // B's phone rings a while, unanswered, and A hangs up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            hangUp(CallLog.Calls.OUTGOING_TYPE, 0);
            Line.tell("missed");
            assertTrue(await(() -> Line.heard("missed")));

            // The post-call screen offers a note, which the user types and sends
            ActivityController<PostCallActivity> postCall = Robolectric.buildActivity(PostCallActivity.class,
                    started(PostCallActivity.class)).setup();
            ((EditText) postCall.get().findViewById(R.id.postcall_input)).setText("Call me back");
            shadowOf(Looper.getMainLooper()).idle();
            postCall.get().findViewById(R.id.postcall_btn_send).performClick();
            postCall.pause().stop().destroy();
            assertTrue(await(() -> Line.heard("note shown")));
        }

        @Test
        public void videoCallFromTheNewIpCallListIsAnsweredOnBAndListedInBothHistories() throws Exception {
            // The user adds B to the address book
            long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
            ContentValues name = new ContentValues();
            name.put(Data.RAW_CONTACT_ID, raw);
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, "Bea");
            app.getContentResolver().insert(Data.CONTENT_URI, name);
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, raw);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, B);
            app.getContentResolver().insert(Data.CONTENT_URI, phone);
            // and asks the app to check the contacts in its settings
            ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class,
                    PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.General, app)).setup();
            ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.preferencesContainer))
                    .findPreference("joyn_preferences_check_for_new_contacts").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View check = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            clickText(check, app.getString(R.string.preference_check_for_new_contacts_confirm_dialog_accept_button));
            settings.pause().stop().destroy();
            microphone();
            ActivityController<NewIpCallContactsListActivity> list = Robolectric.buildActivity(
                    NewIpCallContactsListActivity.class, NewIpCallContactsListActivity.createIntent(app)).setup().visible();
            ListView contacts = list.get().getListView();
            assertTrue(await(() -> row(contacts, "Bea") >= 0));
            contacts.performItemClick(contacts.getChildAt(row(contacts, "Bea")), row(contacts, "Bea"), 0);
            ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                    started(VideoCallActivity.class)).setup().visible();
            Line.tell("video");
            list.pause().stop().destroy();
            assertTrue(await(() -> Line.heard("video answered")));
            // Three seconds into the call, A hangs up
            assertTrue(await(() -> shows(call.get().getWindow().getDecorView(), "00:03")));
            call.get().findViewById(R.id.ip_call_hangup_btn).performClick();
            assertTrue(await(() -> call.get().isFinishing()));
            call.pause().stop().destroy();
            assertTrue(await(() -> Line.heard("video ended")));

            // RTP went both ways: A's audio reached B (B's part checks it) and B's reached A
            assertTrue(await(() -> rtpPackets("IPCallAudioSession") != null));
            assertTrue(rtpPackets("IPCallAudioSession")[0] > 0);
            assertTrue(rtpPackets("IPCallAudioSession")[1] > 0);
            assertTrue(videoCallHistoryLists(B));
        }

        /** A voice call to B, answered there: held to the ear, A's screen goes off by its proximity lock, and on again */
        @Test
        public void voiceCallHeldToTheEarTurnsTheScreenOff() throws Exception {
            SensorManager sensors = app.getSystemService(SensorManager.class);
            Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            shadowOf(proximity).setMaximumRange(5f);
            shadowOf(sensors).addSensor(proximity);
            microphone();
            ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                    IpCallIntents.createAudioCallIntent(app, PhoneNumber.parse(B))).setup().visible();
            Line.tell("voice");
            assertTrue(await(() -> Line.heard("voice answered")));
            assertTrue(await(() -> shows(call.get().getWindow().getDecorView(), "00:01")));
            PowerManager.WakeLock screenOff = ReflectionHelpers.getField(call.get(), "proximityWakeLock");
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                    .setValues(new float[] {0f}).build(), proximity);
            assertTrue(screenOff.isHeld());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                    .setValues(new float[] {5f}).build(), proximity);
            assertFalse(screenOff.isHeld());
            call.get().findViewById(R.id.ip_call_hangup_btn).performClick();
            assertTrue(await(() -> call.get().isFinishing()));
            call.pause().stop().destroy();
            Line.tell("voice hung up");
            assertTrue(await(() -> Line.heard("voice ended")));
        }

        /** A voice call to B, which B answers from its notification before it allows the microphone */
        @Test
        public void voiceCallRingingWithoutMicrophoneIsAnsweredFromTheNotification() throws Exception {
            microphone();
            ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                    IpCallIntents.createAudioCallIntent(app, PhoneNumber.parse(B))).setup().visible();
            Line.tell("voice to answer from the notification");
            assertTrue(await(() -> shows(call.get().getWindow().getDecorView(), "00:01")));
            call.get().findViewById(R.id.ip_call_hangup_btn).performClick();
            assertTrue(await(() -> call.get().isFinishing()));
            call.pause().stop().destroy();
            Line.tell("voice hung up");
            assertTrue(await(() -> Line.heard("voice ended")));
        }

        /**
         * A's composer session with B takes a picture, as the pre-call screen and the web access send one: it is uploaded
         * for B; a file that is no picture then fails, and only the listener sent with it hears so
         */
        @Test
        public void withTheComposerSessionOpenAPictureIsUploadedAndAFileThatIsNoneFailsAlone() throws Exception {
            ActivityController<PreCallActivity> screen = Robolectric.buildActivity(PreCallActivity.class,
                    PreCallActivity.createIntent(app, PhoneNumber.parse(B))).setup();
            CallSession[] session = new CallSession[1];
            assertTrue(await(() -> {
                try {
                    for (CallSession open : EnrichedCallApi.getCallComposerSessionsWith(PhoneNumber.parse(B))) {
                        session[0] = open.getDirection() == 0 && open.getState() == ImsServiceSession.STATE_ESTABLISHED
                                ? open : session[0];
                    }
                    return session[0] != null;
                } catch (ApiException e) {
                    return false;
                }
            }));
            File picture = new File(app.getCacheDir(), "composer.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap blue = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                blue.eraseColor(Color.BLUE);
                blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Heard uploaded = new Heard();
            session[0].addPicture(picture.getPath(), uploaded);
            assertTrue(await(() -> uploaded.events.contains("finished")));

            File notes = new File(app.getCacheDir(), "notes.txt");
            try (FileOutputStream out = new FileOutputStream(notes)) {
                out.write("Running late".getBytes(StandardCharsets.UTF_8));
            }
            Heard refused = new Heard();
            try {
                session[0].addPicture(notes.getPath(), refused);
                fail("A file that is no picture was taken");
            } catch (ApiException expected) {
                // as the caller is told
            }
            assertEquals(Arrays.asList("error"), refused.events);
            assertEquals(Arrays.asList("finished"), uploaded.events);
            screen.pause().stop().destroy();
        }

        /** What a picture's upload listener heard of its end */
        static final class Heard extends CallSessionListenerAdapter {
            final List<String> events = new CopyOnWriteArrayList<>();

            @Override
            public void onFinished(String fileUrl, String thumbnailUrl) {
                events.add("finished");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        }
    }

    /** Phone B: registers, and plays its part of each job in turn as A's tells it what its phone network does */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {

        @Test
        public void playsItsPart() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(Subscriber.activate());
            ShadowSettings.setCanDrawOverlays(true);

            // Call composer: A's calls ring, and the overlay shows each one's subject; the calls are missed
            for (String subject : new String[] {"Running late", "On my way"}) {
                assertEquals("ring", Line.next());
                ring(A);
                assertTrue(await(() -> overlayShows(subject)));
                Line.tell("subject shown");
                assertEquals("missed", Line.next());
                hangUp(CallLog.Calls.MISSED_TYPE, 0);
                assertEquals(subject, subjectOfLastCallWith(A));
                Line.tell("missed");
            }

            // A's call with nothing set rings; it is missed
            assertEquals("ring", Line.next());
            ring(A);
            assertEquals("missed", Line.next());
            hangUp(CallLog.Calls.MISSED_TYPE, 0);
            Line.tell("missed");

            // In-call sketch: B answers A's call, accepts A's sketch and sees what A draws
            assertEquals("ring", Line.next());
            ring(A);
            assertEquals("answer", Line.next());
            phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            Line.tell("answered");
            ActivityController<CallCommanderActivity> commander = Robolectric.buildActivity(CallCommanderActivity.class,
                    started(CallCommanderActivity.class)).setup();
            acceptShare(commander.get());
            ActivityController<SharedSketchActivity> sketch = Robolectric.buildActivity(SharedSketchActivity.class,
                    started(SharedSketchActivity.class)).setup().visible();
            Line.tell("sketching");
            // A's stroke, from (20, 20) to (100, 100) on a canvas of the same size, shows on B's
            assertTrue(await(() -> sketch.get().mPaintingScreen.exportBitmap().getPixel(60, 60)
                    != sketch.get().mPaintingScreen.exportBitmap().getPixel(5, 150)));
            Line.tell("sketch shown");
            // and A's background picture behind it
            assertTrue(await(() -> Color.blue(sketch.get().mPaintingScreen.exportBitmap().getPixel(5, 150)) > 200
                    && Color.red(sketch.get().mPaintingScreen.exportBitmap().getPixel(5, 150)) < 50));
            Line.tell("background shown");
            // which A's removal turns plain white, A's stroke staying
            assertTrue(await(() -> sketch.get().mPaintingScreen.exportBitmap().getPixel(5, 150) == Color.WHITE
                    && sketch.get().mPaintingScreen.exportBitmap().getPixel(60, 60) != Color.WHITE));
            Line.tell("background removed");
            sketch.pause().stop().destroy();
            // The in-call map: B accepts A's, and the position A pressed shows in its info box, a tap on which goes there
            commander.newIntent(started(CallCommanderActivity.class));
            acceptShare(commander.get());
            ActivityController<InCallMapActivity> map = Robolectric.buildActivity(InCallMapActivity.class,
                    started(InCallMapActivity.class)).setup().visible();
            Line.tell("map shown");
            String[] position = Line.next().split(" ");
            View info = map.get().findViewById(R.id.incall_sharemap_infoBox);
            assertTrue(await(() -> info.isShown() && shows(info, map.get().getString(R.string.shared_map_go_to_toast))));
            tap(info);
            LatLng shown = googleMap(map.get()).getCameraPosition().target;
            assertEquals(Double.parseDouble(position[0]), shown.latitude, 1e-5);
            assertEquals(Double.parseDouble(position[1]), shown.longitude, 1e-5);
            Line.tell("position shown");
            map.pause().stop().destroy();
            // The in-call location, twice: B accepts it, and the place stays on its screen after A's session ended
            for (int shares = 0; shares < 2; shares++) {
                commander.newIntent(started(CallCommanderActivity.class));
                acceptShare(commander.get());
                View screen = commander.get().getWindow().getDecorView();
                assertTrue(await(() -> shows(screen, "Pariser Platz")));
                assertTrue(await(() -> Core.getInstance().getRichcallService().getCShSessions().isEmpty()));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertTrue(shows(screen, "Pariser Platz"));
                Line.tell("location kept");
            }
            // The in-call picture, twice: B accepts it, and each shows
            for (int shares = 0; shares < 2; shares++) {
                commander.newIntent(started(CallCommanderActivity.class));
                acceptShare(commander.get());
                assertTrue(await(() -> commander.get().findViewById(R.id.in_call_content_preview) != null
                        && ((ImageView) commander.get().findViewById(R.id.in_call_content_preview)).getDrawable() != null));
                Line.tell("picture shown");
            }
            assertEquals("hung up", Line.next());
            commander.pause().stop().destroy();
            hangUp(CallLog.Calls.INCOMING_TYPE, 30);
            Line.tell("hung up");

            // Post-call note: A's call rings unanswered, then A's note about it shows
            assertEquals("ring", Line.next());
            ring(A);
            assertEquals("missed", Line.next());
            hangUp(CallLog.Calls.MISSED_TYPE, 0);
            assertTrue(await(() -> EnrichedCallLog.Calls.getLastMissedCallFrom(app, A) != null));
            Line.tell("missed");
            assertTrue(await(() -> notified("Call me back")));
            Line.tell("note shown");

            // IP video call: A's call rings on B's video call screen, which B answers by a swipe; A hangs up
            microphone();
            assertEquals("video", Line.next());
            ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                    started(VideoCallActivity.class)).setup().visible();
            answerBySwipe(call.get());
            Line.tell("video answered");
            assertTrue(await(() -> call.get().isFinishing()));
            call.pause().stop().destroy();
            assertTrue(await(() -> rtpPackets("IPCallAudioSession") != null));
            assertTrue(rtpPackets("IPCallAudioSession")[0] > 0);
            assertTrue(rtpPackets("IPCallAudioSession")[1] > 0);
            assertTrue(videoCallHistoryLists(A));
            Line.tell("video ended");

            // IP voice call: A's call rings on B's call screen, which B answers by a swipe; A hangs up
            assertEquals("voice", Line.next());
            ActivityController<VideoCallActivity> voice = Robolectric.buildActivity(VideoCallActivity.class,
                    started(VideoCallActivity.class)).setup().visible();
            answerBySwipe(voice.get());
            Line.tell("voice answered");
            assertEquals("voice hung up", Line.next());
            assertTrue(await(() -> voice.get().isFinishing()));
            voice.pause().stop().destroy();
            Line.tell("voice ended");

            // IP voice call, the microphone not yet allowed: B answers on the notification, then allows the microphone
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
            assertEquals("voice to answer from the notification", Line.next());
            ActivityController<VideoCallActivity> asking = Robolectric.buildActivity(VideoCallActivity.class,
                    started(VideoCallActivity.class)).setup().visible();
            ShadowActivity.PermissionsRequest request = shadowOf(asking.get()).getLastRequestedPermission();
            shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.notification_ipcall_incoming)
                    .actions[1].actionIntent.send();
            asking.newIntent(started(VideoCallActivity.class));
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            asking.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals("voice hung up", Line.next());
            assertTrue(await(() -> asking.get().isFinishing()));
            asking.pause().stop().destroy();
            Line.tell("voice ended");

            assertEquals("", Line.next());
            Core.terminateCore();
        }
    }
}
