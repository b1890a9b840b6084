/*
 * Supplies an InCallOverlay with its call state controller, call share manager and Picasso
 * instance, each taken from its own Provider. create stores the three providers. Each
 * injectMembers call then asks every provider for a value and assigns it to the matching overlay
 * field. So the overlay must be injected before any code that reads those fields runs.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

public final class OverlayMembersInjector implements MembersInjector<InCallOverlay> {

    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    private final javax.inject.Provider<CallStateController> gsmApiProvider;
    private final Provider<CallShareManager> callShareManagerProvider;
    private final Provider<Picasso> picassoProvider;

    private OverlayMembersInjector(
            javax.inject.Provider<CallStateController> gsmApiProvider,
            Provider<CallShareManager> callShareManagerProvider,
            javax.inject.Provider<Picasso> picassoProvider) {
        if (!assertionsOff && gsmApiProvider == null) {
            throw new AssertionError();
        }
        this.gsmApiProvider = gsmApiProvider;
        if (!assertionsOff && callShareManagerProvider == null) {
            throw new AssertionError();
        }
        this.callShareManagerProvider = callShareManagerProvider;
        if (!assertionsOff && picassoProvider == null) {
            throw new AssertionError();
        }
        this.picassoProvider = picassoProvider;
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an injector.
     */
    public static MembersInjector<InCallOverlay> create(
            javax.inject.Provider<CallStateController> gsmApiProvider,
            Provider<CallShareManager> callShareManagerProvider,
            javax.inject.Provider<Picasso> picassoProvider) {
        return new OverlayMembersInjector(gsmApiProvider, callShareManagerProvider, picassoProvider);
    }

    @Override
    public final void injectMembers(InCallOverlay instance) {
        // A null overlay is rejected with an explicit message before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // The call state controller is stored in callStateController, whose isOutgoing() decides how
        // a pre-call overlay tap is handled.
        instance.callStateController = gsmApiProvider.get();
        // Provider.get runs on every injection, so whether two overlays share these objects
        // depends on each provider's scope.
        instance.callShareManager = callShareManagerProvider.get();
        instance.picasso = picassoProvider.get();
    }

}
