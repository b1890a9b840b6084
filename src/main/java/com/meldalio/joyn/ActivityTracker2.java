/*
 * Tracks activities in two separate ways. Lifecycle callbacks keep a map from each started
 * activity's class name to a weak reference to it. Activities implementing ActivityCallbacks add
 * and remove themselves in a list guarded by a lock. The map answers the visibility queries, and
 * the list is what finishAll walks. The single static instance must be registered through
 * registerCallbacks before the map fills; until then, both visibility queries return false.
 */
package com.meldalio.joyn;

import android.app.Activity;
import android.os.Bundle;

import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.common.ui.ActivityCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class ActivityTracker2 extends ActivityLifecycleAdapter {

    private ActivityTracker2() {
    }

    /**
     * Guards activityList only. runningActivities is a ConcurrentHashMap and is read without this
     * lock.
     */
    private static final Object  lock             = new Object();

    /**
     * @return {@code true} when a running Activity is untracked, visible and active, or a
     * {@link CallCommanderActivity}.
     */
    public static boolean hasVisibleActivity() {
        if (!runningActivities.isEmpty()) {
            Collection<WeakReference<Activity>> values = runningActivities.values();
            Intrinsics.checkExpressionValueIsNotNull(values, "runningActivitiesList.values");
            Iterable<WeakReference<Activity>> references = values;
            Collection<Activity> activities = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(references, 10));
            for (WeakReference<Activity> reference : references) {
                // get() returns null once the activity has been garbage collected. Those nulls are
                // kept here and skipped by the check below.
                activities.add(reference.get());
            }
            Iterable<Activity> activityIterable = (List<Activity>) activities;
            if (!(activityIterable instanceof Collection) || !((Collection<Activity>) activityIterable).isEmpty()) {
                for (Activity activity : activityIterable) {
                    // An activity that does not implement ActivityCallbacks counts as visible just
                    // for being started, and CallCommanderActivity counts whatever it reports.
                    // Example: a single started plain Activity makes this return true.
                    boolean condition = (activity != null && (!(activity instanceof ActivityCallbacks) ||
                            ((ActivityCallbacks) activity).isVisibleAndActive() ||
                            activity instanceof CallCommanderActivity));
                    if (condition) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param cls The class of the activity to be checked
     * @return {@code true} when a running activity of the specified class is visible and active
     */
    public static boolean isActivityVisible(Class<?> cls) {
        // Throws on a null cls before touching the map.
        Intrinsics.checkParameterIsNotNull(cls, "cls");
        if (!runningActivities.isEmpty()) {
            Collection<WeakReference<Activity>> values = runningActivities.values();
            Intrinsics.checkExpressionValueIsNotNull(values, "runningActivities");
            Iterable<WeakReference<Activity>> references = values;
            Collection<Activity> activities = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(references, 10));
            for (WeakReference<Activity> reference : references) {
                activities.add(reference.get());
            }
            Iterable<Activity> activityIterable = (List<Activity>) activities;
            if (!(activityIterable instanceof Collection) || !((Collection<Activity>) activityIterable).isEmpty()) {
                for (Activity activity : activityIterable) {
                    // Unlike hasVisibleActivity, an activity that does not implement
                    // ActivityCallbacks never matches here. isInstance also accepts subclasses, so
                    // asking for a base class finds any started subclass that reports itself
                    // visible.
                    boolean condition = (activity != null && cls.isInstance(activity) &&
                            ActivityCallbacks.class.isInstance(activity) &&
                            ((ActivityCallbacks) activity).isVisibleAndActive());
                    if (condition) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Add activity callbacks to the activityList
     *
     * @param iActivity activity callbacks
     */
    public static void addActivity(ActivityCallbacks iActivity) {
        Intrinsics.checkParameterIsNotNull(iActivity, "iActivity");
        synchronized (lock) {
            // contains and remove compare with equals, so adding the same callbacks twice still
            // leaves one entry.
            if (!activityList.contains(iActivity)) {
                activityList.add(iActivity);
            }
        }
    }

    /**
     * Remove item from activityList
     *
     * @param iActivity activity callbacks
     * @return true if item removed, false otherwise
     */
    public static boolean removeActivity(ActivityCallbacks iActivity) {
        Intrinsics.checkParameterIsNotNull(iActivity, "iActivity");
        synchronized (lock) {
            // Returns false when the callbacks were never added or were already removed.
            return activityList.remove(iActivity);
        }
    }

    public static void finishAll() {
        synchronized (lock) {
            // Runs while holding the lock. The list is not cleared here; each entry stays until
            // removeActivity is called for it.
            for (ActivityCallbacks activity : activityList) {
                activity.getActivity().finish();
            }
        }
    }

    private static List<ActivityCallbacks> activityList = new ArrayList<>();

    /**
     * Keyed by canonical class name, so each class holds at most one entry. With two started
     * instances of one class, only the later one is seen by the visibility queries.
     */
    private static final ConcurrentHashMap<String, WeakReference<Activity>> runningActivities = new ConcurrentHashMap<>();

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Creation and destruction are only logged. The map changes on start and stop.
        Timber.d("Activity Created: "
                + (activity != null ? activity.getClass().getCanonicalName() : null));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Timber.d("Activity Destroyed: "
                + (activity != null ? activity.getClass().getCanonicalName() : null));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Timber.d("Activity Started: "
                + (activity != null ? activity.getClass().getCanonicalName() : null));
        if (activity != null) {
            // put replaces any existing entry for the same class, so the most recently started
            // instance wins.
            runningActivities.put(activity.getClass().getCanonicalName(),
                    new WeakReference<>(activity));
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Timber.d("Activity Stopped: "
                + (activity != null ? activity.getClass().getCanonicalName() : null));
        if (activity != null) {
            // Removes by class name only while the entry still refers to this instance, so a
            // newer started instance of the same class keeps its entry.
            String key = activity.getClass().getCanonicalName();
            WeakReference<Activity> reference = runningActivities.get(key);
            if (reference != null && reference.get() == activity) {
                // The two-argument remove deletes the entry only if it still maps to this exact
                // reference, so a start that slips in between the get and the remove keeps its
                // entry.
                runningActivities.remove(key, reference);
            }
        }
        // Logging only. An empty map means that no tracked activity is between start and stop.
        Timber.d(runningActivities.isEmpty() ?
                "No running activities left, app has likely entered the background." :
                runningActivities.size() + " activities remaining");
    }

    public final static void registerCallbacks(RcsApplication application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        // Registers the static instance. unregisterCallbacks needs the same application object to
        // stop map updates.
        application.registerActivityLifecycleCallbacks(instance);
    }

    public final static void unregisterCallbacks(RcsApplication application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        application.unregisterActivityLifecycleCallbacks(instance);
    }

    public final static ActivityTracker2 instance;

    static {
        // Created when the class loads, after lock, activityList and runningActivities are set up,
        // so the instance is ready before registerCallbacks reads it.
        instance = new ActivityTracker2();
    }

}
