package com.meldalio.joyn.webaccess;

import android.support.annotation.Nullable;

import com.meldalio.rcslib.chatsession.WebAccessManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns each WebAccessManager state callback into one new event on the default EventBus. Nothing is
 * filtered or merged, and each subscriber gets the event on the thread its own mode selects.
 */
final class WebAccessEventPoster implements WebAccessManager.StateListener {

    private final WebAccessModule module;

    WebAccessEventPoster(WebAccessModule module) { this.module = module; }

    @Override
    public final void onLoggedOut() {
        EventBus.getDefault().post(new WebAccessHolder());
    }

    @Override
    public final void onLoggedIn(String value, boolean flag) {
        EventBus.getDefault().post(new BrowserInfo(value, flag));
    }

    @Override
    public final void onConnectionChanged(boolean enabled) {
        EventBus.getDefault().post(new WebAccessFlag(enabled));
    }

    @Override
    public final void onQrLoginResult(boolean success, int code, @Nullable String message) {
        EventBus.getDefault().post(new WebLoginWithQrCodeResult(success, code, message));
    }

    @Override
    public final void onCodeRequestResult(boolean success, String message) {
        EventBus.getDefault().post(new ConnectionCode(success, message));
    }
}
