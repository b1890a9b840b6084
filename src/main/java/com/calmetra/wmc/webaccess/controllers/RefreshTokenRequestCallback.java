/*
 * Handles the reply to the refreshPushId request sent by KeepLoggedInCallback, and reaches
 * webAccess through that parent's configController. Apart from logging, its only effect is on the
 * stored token-refresh flag: true again on error, false on result.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.callbacks.RequestCallback;
import com.calmetra.wmc.webaccess.utils.Preferences;

import org.json.JSONObject;

final class RefreshTokenRequestCallback implements RequestCallback {
    final KeepLoggedInCallback parent;

    RefreshTokenRequestCallback(KeepLoggedInCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int code, String message) {
        parent.configController.webAccess.debug("Web.ConfigController",
                "Unable to refresh token code: " + code + "; reason: " + message);
        // The GCM token refresh is still needed.
        Preferences.setWebAccessTokenRefreshNeeded(parent.configController.webAccess.getContext(), true);
    }

    /**
     * The result body is ignored; any reply counts as success.
     */
    @Override
    public void onResult(JSONObject result) {
        // GCM token refresh is not needed anymore.
        Preferences.setWebAccessTokenRefreshNeeded(parent.configController.webAccess.getContext(), false);
    }
}
