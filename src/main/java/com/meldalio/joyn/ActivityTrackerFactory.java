package com.meldalio.joyn;

/**
 * Hands out the process-wide ActivityTracker2 on each get() call; build it through create, since
 * the constructor is private.
 */
public final class ActivityTrackerFactory implements dagger.internal.Factory<ActivityTracker2> {
    private final BaseModule module;

    private ActivityTrackerFactory(final BaseModule module) {
        if (module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static dagger.internal.Factory<ActivityTracker2> create(final BaseModule baseModule) {
        return new ActivityTrackerFactory(baseModule);
    }

    @Override
    public final ActivityTracker2 get() {
        return dagger.internal.Preconditions.checkNotNull(BaseModule.getDefaultManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
