/*
 * Immutable holder pairing a browser string with a private-mode flag, both set once in the
 * constructor.
 */
package com.meldalio.joyn.webaccess;

public final class BrowserInfo {

    private final String browser;

    private final boolean privateMode;

    public BrowserInfo(String browser, boolean privateMode) {
        this.browser = browser;
        this.privateMode = privateMode;
    }

}
