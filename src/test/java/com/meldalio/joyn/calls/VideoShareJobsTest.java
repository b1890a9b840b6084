package com.meldalio.joyn.calls;

import static com.meldalio.joyn.calls.EnrichedCallJobsTest.await;
import static com.meldalio.joyn.calls.EnrichedCallJobsTest.inCallMenu;
import static com.meldalio.joyn.calls.EnrichedCallJobsTest.shows;
import static com.meldalio.joyn.calls.EnrichedCallJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brasavik.rcs.core.Core;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.Subscriber;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * In-call video share across two phones on the stand-in network, each a JVM of its own: in a call, A shares its camera
 * ({@link PhoneA}), B accepts it on its call screen's overlay and the share starts on both, A stops it; A's next share
 * B declines ({@link PhoneB}).
 */
public class VideoShareJobsTest {

    private static final String A = "+4915100000031";
    private static final String B = "+4915100000032";

    @Test
    public void videoShareAcrossTwoPhones() throws Exception {
        EnrichedCallJobsTest.acrossTwoPhones(PhoneA.class, A, PhoneB.class, B);
    }

    /** Phone A: calls B from the phone's dialer and shares video from the call screen, twice */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneA {
        @Test
        public void sharesVideoInACallWithB() throws Exception {
            ShadowSettings.setCanDrawOverlays(true);
            assertTrue(Subscriber.activate());
            // In a call with B, the overlay's in-call menu opens the call screen
            EnrichedCallJobsTest.dial(B);
            EnrichedCallJobsTest.Line.tell("ring");
            assertTrue(await(() -> inCallMenu() != null));
            EnrichedCallJobsTest.tap(inCallMenu().getMainButton());
            ActivityController<CallCommanderActivity> commander = Robolectric.buildActivity(CallCommanderActivity.class,
                    started(CallCommanderActivity.class)).setup();

            // B accepts: the share starts, and A stops it
            ActivityController<VideoShareActivity> share = shareVideo(commander.get());
            View camera = share.get().findViewById(R.id.video_share_toggle_camera_btn);
            assertTrue(await(() -> VideoShareActivity.getAcceptState() == 1 && camera.isSelected()));
            // A tap is taken once the screen has turned the speaker on
            assertTrue(await(() -> {
                camera.performClick();
                return !camera.isSelected();
            }));
            assertTrue(await(() -> share.get().isFinishing()));
            share.pause().stop().destroy();
            // B declines the next one
            ActivityController<VideoShareActivity> declined = shareVideo(commander.get());
            assertTrue(await(() -> shows(declined.get().getWindow().getDecorView(),
                    declined.get().getString(R.string.video_share_pending_rejected))));
            declined.pause().stop().destroy();
            commander.pause().stop().destroy();
            EnrichedCallJobsTest.hangUp(CallLog.Calls.OUTGOING_TYPE, 30);
            Subscriber.deactivate();
        }

        private static ActivityController<VideoShareActivity> shareVideo(CallCommanderActivity commander)
                throws InterruptedException {
            View video = EnrichedCallJobsTest.option(commander, InCallOption.VIDEO);
            assertTrue(await(() -> video.getAlpha() == 1f));
            video.performClick();
            return Robolectric.buildActivity(VideoShareActivity.class, started(VideoShareActivity.class)).setup().visible();
        }
    }

    /** Phone B: answers A's call, accepts A's video share and sees it start and end, then declines the next */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {
        @Test
        public void acceptsAVideoShareThenDeclinesTheNext() throws Exception {
            ShadowSettings.setCanDrawOverlays(true);
            assertTrue(Subscriber.activate());
            // A's call rings, and B answers it
            assertEquals("ring", EnrichedCallJobsTest.Line.next());
            EnrichedCallJobsTest.ring(A);
            EnrichedCallJobsTest.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            ActivityController<CallCommanderActivity> commander = Robolectric.buildActivity(CallCommanderActivity.class,
                    started(CallCommanderActivity.class)).setup();
            EnrichedCallJobsTest.acceptShare(commander.get());
            ActivityController<VideoShareActivity> share = Robolectric.buildActivity(VideoShareActivity.class,
                    started(VideoShareActivity.class)).setup().visible();
            // The incoming video shows, until A stops it
            assertTrue(await(() -> share.get().findViewById(R.id.video_share_in_video).isShown()
                    && !share.get().findViewById(R.id.video_share_loading_icon).isShown()));
            assertTrue(await(() -> share.get().isFinishing()));
            share.pause().stop().destroy();

            commander.newIntent(started(CallCommanderActivity.class));
            assertTrue(await(() -> commander.get().findViewById(R.id.accept_share_overlay_reject) != null
                    && commander.get().findViewById(R.id.accept_share_overlay_reject).isShown()));
            commander.get().findViewById(R.id.accept_share_overlay_reject).performClick();
            // A is still at work until its part ends
            assertEquals("", EnrichedCallJobsTest.Line.next());
            commander.pause().stop().destroy();
            Core.terminateCore();
        }
    }
}
