package com.meldalio.joyn.calls.incall.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.meldalio.joyn.calls.incall.ui.adapters.SharedMediaPagerAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Answering a ringing call: the answer button swiped past a third of the way to the accept side
 * sends the accept intent once its slide ends. The call screen's pages: the shared media page goes
 * with the history it showed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnswerIncomingCallViewTest {

    @Test
    public void swipeToAcceptSendsTheAcceptIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnswerIncomingCallView view = new AnswerIncomingCallView(activity);
        activity.setContentView(view);
        view.setAcceptIntent(new Intent("accept"));
        view.setRejectIntent(new Intent("reject"));
        view.fraction = 300f;

        long now = SystemClock.uptimeMillis();
        view.fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        view.fabFrame.setTranslationX(150f);
        view.fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 150f, 0f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("accept", sent.get(0).getAction());
    }

    @Test
    public void callPagesDropTheGalleryWhenTheSharedMediaIsGone() throws Exception {
        CoreTestEnvironment.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(1);
        activity.setContentView(pager);
        SharedMediaPagerAdapter pages = new SharedMediaPagerAdapter(activity.getSupportFragmentManager(), activity,
                "+4915100000001") {
            {
                // as an earlier update found shared media
                hasSharedMedia = true;
            }

            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }
        };
        pager.setAdapter(pages);
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

        // The history is gone now (nothing is stored here): the gallery goes, and one page stays
        assertTrue(pages.updateSharedMedia());
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
