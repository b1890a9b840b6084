/*
 * Robolectric tests that start the app the way the system would and check what the user then sees.
 * The splash opened from the chat launcher passes to the home screen. The video-call history opens
 * with no dialog over it. Two home-screen widgets show badges after a missed call and an incoming
 * chat. Two of the three tests first wait in featuresStarted, because the application starts the
 * core off the main thread. The widget test writes to the message store that later tests share,
 * and it marks that chat read before it ends.
 */
package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.joyn.start.ui.activities.SplashScreenActivity;
import com.meldalio.joyn.widget.CallsWidget;
import com.meldalio.joyn.widget.MessagesWidget;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class LaunchTest {

    /**
     * Spins on Thread.yield against a 10 s uptime deadline rather than sleeping, so it returns as
     * soon as the core reports running. The assert after the loop turns a timeout into a test
     * failure instead of letting the test go on with no core.
     */
    private static void featuresStarted() {
        // RcsApplication starts the application's features on its executor
        long until = SystemClock.uptimeMillis() + 10000;
        while (!RcsApplication.getInstance().isCoreRunning() && SystemClock.uptimeMillis() < until) {
            Thread.yield();
        }
        assertTrue(RcsApplication.getInstance().isCoreRunning());
    }

    @Test
    public void chatLauncherOpensTheChatsHomeOnceTheCoreRuns() {
        Application app = RuntimeEnvironment.getApplication();
        featuresStarted();

        // The chat launcher's component is named by its string while the class built is
        // SplashScreenActivity, so the splash receives the same intent the launcher would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, "com.meldalio.joyn.JoynSplashChatActivity"));
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launcher);
        SplashScreenActivity splash = controller.setup().get();
        // Moves the main looper's clock 5 s ahead, so delayed work posted by the splash, including
        // the start of the home screen, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // If the splash had started nothing, this would be null and the next line would throw
        // rather than fail an assert.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromMessagingHome", false));
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoCallsScreenIsAvailableAsTheManifestEnablesIpCalls() {
        // Checked first, so a failure here points at the settings rather than at the screen.
        assertTrue(RcsSettings.getInstance().isIPCallsEnabled());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoCallHistoryActivity> controller = Robolectric.buildActivity(VideoCallHistoryActivity.class,
                VideoCallHistoryActivity.createIntent(app)).setup();
        // Runs work posted during setup, so a dialog the screen shows asynchronously would already
        // be the latest one.
        shadowOf(Looper.getMainLooper()).idle();

        // No "video calls unavailable" dialog over the screen
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }

    @Test
    public void homeScreenWidgetsCountMissedCallsAndUnreadChats() {
        Application app = RuntimeEnvironment.getApplication();
        featuresStarted();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each id gives access to the view that its provider last built from the given layout,
        // through getViewFor below.
        int calls = widgets.createWidget(CallsWidget.class, R.layout.appwidget_provider_calls);
        int messages = widgets.createWidget(MessagesWidget.class, R.layout.appwidget_provider_messages);

        // The phone logs a missed call, and a chat message comes in
        ContentValues missed = new ContentValues();
        missed.put(CallLog.Calls.NUMBER, "+4915188888881");
        missed.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        // NEW set to 1 with the missed type is what makes the one call count toward the expected
        // badge "1".
        missed.put(CallLog.Calls.NEW, 1);
        missed.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, missed);
        RichMessaging.getInstance().addChatMessage(new InstantMessage("widget-1", "tel:+4915188888881", "Call me",
                false, null), "+4915188888881", null, true, false, 12);
        // Lets the widget updates queued on the main looper run before the badges are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", ((TextView) widgets.getViewFor(calls).findViewById(R.id.badge)).getText().toString());
        // the messages widget counts the unread chats of the app's store, which lives on from test to test
        TextView unread = widgets.getViewFor(messages).findViewById(R.id.badge);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The expected count is queried from the provider rather than fixed at 1, because earlier
        // tests may leave unread threads of their own.
        assertEquals(String.valueOf(RichMessagingThreads.getThreadUnreadCount(app.getContentResolver())),
                unread.getText().toString());
        // the user reads it, so the tests that follow find no new message
        RcsApplication.getRcsComponent().getGroupChatApi().markReceivedAsRead(ChatIdFactory.singleChatId("+4915188888881"));
    }
}
