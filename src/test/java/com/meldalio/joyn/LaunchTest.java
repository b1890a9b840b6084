package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.joyn.start.ui.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class LaunchTest {

    @Test
    public void chatLauncherOpensTheChatsHomeOnceTheCoreRuns() {
        Application app = RuntimeEnvironment.getApplication();
        // RcsApplication starts the application's features on its executor
        long until = SystemClock.uptimeMillis() + 10000;
        while (!RcsApplication.getInstance().isCoreRunning() && SystemClock.uptimeMillis() < until) {
            Thread.yield();
        }
        assertTrue(RcsApplication.getInstance().isCoreRunning());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, "com.meldalio.joyn.JoynSplashChatActivity"));
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launcher);
        SplashScreenActivity splash = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromMessagingHome", false));
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoCallsScreenIsAvailableAsTheManifestEnablesIpCalls() {
        assertTrue(RcsSettings.getInstance().isIPCallsEnabled());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoCallHistoryActivity> controller = Robolectric.buildActivity(VideoCallHistoryActivity.class,
                VideoCallHistoryActivity.createIntent(app)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // No "video calls unavailable" dialog over the screen
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }
}
