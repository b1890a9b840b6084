/*
 * Dagger members injector for RcsAccessChecker: create wraps four providers, and injectMembers
 * calls get() on each provider at injection time and writes the results into the checker's
 * package-private fields.
 */
package com.meldalio.joyn.common.ui;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.AdjustTracker;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.terms.TermsEventHandler;

/**
 * Sets the four dependencies of RcsAccessChecker.
 */
public final class RcsAccessCheckerMembersInjector implements dagger.MembersInjector {
    /**
     * Providers are held, not values, so nothing is resolved until injectMembers runs.
     */
    private final javax.inject.Provider<AdjustTracker> adjustTrackerProvider;

    private final javax.inject.Provider<MultiClientController> multiClientControllerProvider;

    private final javax.inject.Provider<ActivityTracker2> activityTrackerProvider;

    private final javax.inject.Provider<TermsEventHandler> termsControllerProvider;

    /**
     * Private; instances come only from create.
     */
    private RcsAccessCheckerMembersInjector(
            javax.inject.Provider<AdjustTracker> adjustTrackerProvider,
            javax.inject.Provider<MultiClientController> multiClientControllerProvider,
            javax.inject.Provider<ActivityTracker2> activityTrackerProvider,
            javax.inject.Provider<TermsEventHandler> termsControllerProvider) {
        // assert runs only when assertions are enabled, so by default a null provider passes this
        // point.
        assert adjustTrackerProvider != null;
        this.adjustTrackerProvider = adjustTrackerProvider;
        assert multiClientControllerProvider != null;
        this.multiClientControllerProvider = multiClientControllerProvider;
        assert activityTrackerProvider != null;
        this.activityTrackerProvider = activityTrackerProvider;
        assert termsControllerProvider != null;
        this.termsControllerProvider = termsControllerProvider;
    }

    @Override
    public final void injectMembers(Object instance) {
        // A null instance is rejected explicitly; an instance of another type fails with
        // ClassCastException at the first cast below.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ((RcsAccessChecker) instance).adjustTracker = adjustTrackerProvider.get();
        ((RcsAccessChecker) instance).multiClientController = multiClientControllerProvider.get();
        ((RcsAccessChecker) instance).activityTracker = activityTrackerProvider.get();
        ((RcsAccessChecker) instance).termsController = termsControllerProvider.get();
    }

    /**
     * The returned injector is typed for RcsAccessChecker even though the class implements the raw
     * MembersInjector.
     */
    public static dagger.MembersInjector<RcsAccessChecker> create(
            javax.inject.Provider<AdjustTracker> adjustTrackerProvider,
            javax.inject.Provider<MultiClientController> multiClientControllerProvider,
            javax.inject.Provider<ActivityTracker2> activityTrackerProvider,
            javax.inject.Provider<TermsEventHandler> termsControllerProvider) {
        return new RcsAccessCheckerMembersInjector(
                adjustTrackerProvider, multiClientControllerProvider, activityTrackerProvider, termsControllerProvider);
    }

}
