package com.meldalio.joyn.common.ui;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.AdjustTracker;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.terms.TermsEventHandler;

/**
 * Sets the four dependencies of RcsAccessChecker. Provider and field names differ:
 * appSettingsProvider feeds lifecycleHelper and multiClientProvider feeds multiClientController.
 */
public final class RcsAccessCheckerMembersInjector implements a.a_2 {
    private final javax.a.a_2<AdjustTracker> appSettingsProvider;

    private final javax.a.a_2<MultiClientController> multiClientProvider;

    private final javax.a.a_2<ActivityTracker2> activityHelperProvider;

    private final javax.a.a_2<TermsEventHandler> termsControllerProvider;

    private RcsAccessCheckerMembersInjector(
            javax.a.a_2<AdjustTracker> appSettingsProvider,
            javax.a.a_2<MultiClientController> multiClientProvider,
            javax.a.a_2<ActivityTracker2> activityHelperProvider,
            javax.a.a_2<TermsEventHandler> termsControllerProvider) {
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
    public final void a(Object instance) {
        // A null target fails with NullPointerException before any provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ((RcsAccessChecker) instance).lifecycleHelper = appSettingsProvider.a();
        ((RcsAccessChecker) instance).multiClientController = multiClientProvider.a();
        ((RcsAccessChecker) instance).activityHelper = activityHelperProvider.a();
        ((RcsAccessChecker) instance).termsController = termsControllerProvider.a();
    }

    /**
     * The constructor is private, so this is the only way to build an instance.
     */
    public static a.a_2<RcsAccessChecker> create(
            javax.a.a_2<AdjustTracker> appSettingsProvider,
            javax.a.a_2<MultiClientController> multiClientProvider,
            javax.a.a_2<ActivityTracker2> activityHelperProvider,
            javax.a.a_2<TermsEventHandler> termsControllerProvider) {
        return new RcsAccessCheckerMembersInjector(
                appSettingsProvider, multiClientProvider, activityHelperProvider, termsControllerProvider);
    }

}
