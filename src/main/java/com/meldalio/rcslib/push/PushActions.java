package com.meldalio.rcslib.push;

/**
 * Values of the "actionId" a push message carries to ask the app for an action.
 */
public final class PushActions {

    /**
     * The web access server asks the app to connect to it again.
     */
    public static final String WEB_ACCESS_RECONNECT = "WebAccessReconnect";

    private PushActions() {
    }
}
