/*
 * Immutable holder for an Activity and a flag that says whether to force a new task.
 */
package com.meldalio.joyn.calls.incall;

import android.app.Activity;

  public final class ActivityLaunchParams {
    public final Activity getActivity() {
        return this.activity;
    }

    public final boolean isForceNewTask() {
        return this.forceNewTask;
    }

    private final Activity activity;

    private final boolean forceNewTask;

    private ActivityLaunchParams(Activity activity) {
        this(activity, false);
    }

    /**
     * The byte argument is ignored. This constructor goes through the private one-argument
     * constructor, so forceNewTask is always false.
     */
    public ActivityLaunchParams(Activity activity, byte marker) {
        this(activity);
    }

    public ActivityLaunchParams(Activity activity,  boolean forceNewTask) {
        this.activity = activity;
        this.forceNewTask = forceNewTask;
    }
}
