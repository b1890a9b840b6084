package com.brasavik.rcs.gsma;

import android.content.Context;

/**
 * Publishes the state of this RCS client to the other RCS clients of the device
 */
public class GsmaUtils {

    /**
     * Preferences holding the activation state of an RCS client
     */
    static final String CLIENT_PREFERENCES = "gsma.joyn.preferences";

    /**
     * Preference key of the activation state
     */
    static final String CLIENT_ACTIVATION_STATE = "gsma.joyn.enabled";

    /**
     * Sets the activation state this client shows to the others
     *
     * @param ctx Context
     * @param state true when the RCS service is activated
     */
    public static void setClientActivationState(Context ctx, boolean state) {
        ctx.getSharedPreferences(CLIENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(CLIENT_ACTIVATION_STATE, state).apply();
    }
}
