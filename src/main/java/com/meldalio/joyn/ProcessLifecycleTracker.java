package com.meldalio.joyn;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

/**
 * The lifecycle of the whole process, followed through the lifecycles of its activities: it is
 * started while at least one activity is started and resumed while at least one is resumed, so
 * observers see ON_START when the app comes to the foreground and ON_STOP when its last activity
 * leaves the screen.
 */
public final class ProcessLifecycleTracker extends ActivityLifecycleAdapter implements LifecycleOwner {

    public static final ProcessLifecycleTracker INSTANCE = new ProcessLifecycleTracker();

    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    private int startedCount;

    private int resumedCount;

    private ProcessLifecycleTracker() {
    }

    /**
     * Follows the activities of the given application from now on. The process counts as created
     * from this call.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(INSTANCE);
        INSTANCE.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (++resumedCount == 1) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedCount > 0 && --resumedCount == 0) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }
}
