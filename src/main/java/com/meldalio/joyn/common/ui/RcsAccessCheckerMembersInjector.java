package com.meldalio.joyn.common.ui;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.AdjustTracker;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.terms.TermsEventHandler;

/**
 * Sets the four dependencies of RcsAccessChecker. Provider and field names differ:
 * appSettingsProvider feeds lifecycleHelper and multiClientProvider feeds multiClientController.
 */
public final class RcsAccessCheckerMembersInjector implements dagger.MembersInjector {
    private final javax.inject.Provider<AdjustTracker> appSettingsProvider;

    private final javax.inject.Provider<MultiClientController> multiClientProvider;

    private final javax.inject.Provider<ActivityTracker2> activityHelperProvider;

    private final javax.inject.Provider<TermsEventHandler> termsControllerProvider;

    private RcsAccessCheckerMembersInjector(
            javax.inject.Provider<AdjustTracker> appSettingsProvider,
            javax.inject.Provider<MultiClientController> multiClientProvider,
            javax.inject.Provider<ActivityTracker2> activityHelperProvider,
            javax.inject.Provider<TermsEventHandler> termsControllerProvider) {
        // These asserts run only when assertions are enabled. Without them, null providers are
        // accepted here.
        assert appSettingsProvider != null;
        this.appSettingsProvider = appSettingsProvider;
        assert multiClientProvider != null;
        this.multiClientProvider = multiClientProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
        assert termsControllerProvider != null;
        this.termsControllerProvider = termsControllerProvider;
    }

    @Override
    public final void injectMembers(Object instance) {
        // A null target fails with NullPointerException before any provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ((RcsAccessChecker) instance).lifecycleHelper = appSettingsProvider.get();
        ((RcsAccessChecker) instance).multiClientController = multiClientProvider.get();
        ((RcsAccessChecker) instance).activityHelper = activityHelperProvider.get();
        ((RcsAccessChecker) instance).termsController = termsControllerProvider.get();
    }

    /**
     * The constructor is private, so this is the only way to build an instance.
     */
    public static dagger.MembersInjector<RcsAccessChecker> create(
            javax.inject.Provider<AdjustTracker> appSettingsProvider,
            javax.inject.Provider<MultiClientController> multiClientProvider,
            javax.inject.Provider<ActivityTracker2> activityHelperProvider,
            javax.inject.Provider<TermsEventHandler> termsControllerProvider) {
        return new RcsAccessCheckerMembersInjector(
                appSettingsProvider, multiClientProvider, activityHelperProvider, termsControllerProvider);
    }

}
