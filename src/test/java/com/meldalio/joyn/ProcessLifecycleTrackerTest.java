/*
 * Drives real activities through Robolectric and follows the tracker's lifecycle state as each
 * callback arrives. The state starts at CREATED, is RESUMED after the first setup, and stays
 * RESUMED when the first activity stops, because the second is still resumed. It drops to STARTED
 * once that second activity pauses and to CREATED once it stops.
 */
package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The process lifecycle the core's de-registration observes follows the app's activities: started
 * and resumed while one is shown, stopped once the last one leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProcessLifecycleTrackerTest {

    @Test
    public void followsTheActivitiesOfTheProcess() {
        // INSTANCE is shared, so register hooks it to this application before its lifecycle is
        // read.
        ProcessLifecycleTracker.register(RuntimeEnvironment.getApplication());
        Lifecycle lifecycle = ProcessLifecycleTracker.INSTANCE.getLifecycle();
        assertEquals(Lifecycle.State.CREATED, lifecycle.getCurrentState());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // That the state stays RESUMED here shows the tracker counts activities still resumed
        // rather than following only the latest callback.
        first.pause().stop();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());
        second.pause();
        assertEquals(Lifecycle.State.STARTED, lifecycle.getCurrentState());
        second.stop();
        assertEquals(Lifecycle.State.CREATED, lifecycle.getCurrentState());
    }
}
