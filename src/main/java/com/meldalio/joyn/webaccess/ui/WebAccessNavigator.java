package com.meldalio.joyn.webaccess.ui;

/**
 * Navigator for web access activity. Use this to navigate between fragments on web login/logout flow.
 */
public interface WebAccessNavigator {

    /**
     * Web login with Qr-Code
     */
    void showQrCodeLogin();

    /**
     * Web login with Token
     */
    void showTokenLogin();
}
