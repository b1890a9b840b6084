/*
 * Keeps one process-wide enabler, created lazily on the application instance, that registers three
 * activity components with the ComponentsEnabler base so they can be switched on or off together.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.gsma.uiconnector.GsmaUiConnectorActivity;

/**
 * Helper class to enable or disable Activities
 */
public final class ActivityComponentsEnabler extends ComponentsEnabler {

    private ActivityComponentsEnabler(Context context) {
        super(context);
    }

    private static ActivityComponentsEnabler instance;

    /**
     * synchronized so that two threads calling at the same moment cannot each create an instance.
     * The first call needs RcsApplication.getInstance() to be available already.
     */
    public static synchronized ActivityComponentsEnabler getInstance() {
        if (instance == null) {
            instance = new ActivityComponentsEnabler(RcsApplication.getInstance());
        }
        return instance;
    }

    @Override
    protected final void registerComponents() {
        // Two components are named by class-name strings rather than class references, so the
        // compiler does not check those names.
        addComponent("com.meldalio.joyn.SingleChatActivity");
        addComponent("com.meldalio.joyn.SendToActivity");
        addComponent(GsmaUiConnectorActivity.class);
    }
}
