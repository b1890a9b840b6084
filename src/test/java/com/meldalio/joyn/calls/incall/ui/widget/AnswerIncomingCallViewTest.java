package com.meldalio.joyn.calls.incall.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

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
 * sends the accept intent once its slide ends.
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
}
