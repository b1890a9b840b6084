package com.meldalio.rcslib.chatsession;

/**
 * Holds the intent action name used to connect web access.
 */
public final class WebAccessActions {

    /**
     * Action name for connecting web access.
     */
    public static String ACTION_CONNECT = "WEB_ACCESS_CONNECT";
}
