/*
 * After a successful push-token lookup, sends the token to the session as a new "refreshPushId"
 * request under a freshly created transaction id. It attaches a RefreshTokenRequestCallback so the
 * outcome updates the stored token-refresh flag. A failed lookup sends nothing and leaves the flag
 * as it was.
 */
package com.calmetra.wmc.webaccess.controllers;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;
import com.calmetra.wmc.webaccess.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

final class KeepLoggedInCallback implements IWebAccessConfig.GcmTokenCallback {
    final ConfigController configController;

    KeepLoggedInCallback(ConfigController configController) {
        this.configController = configController;
    }

    @Override
    public void onGcmToken(boolean success, String pushId) {
        if (success) {
            try {
                String action = MessageBuilder.buildPrefix("s",
                        "req", "refreshPushId");
                JSONObject response = new JSONObject();
                // The transaction id is created here because this is a request started by the
                // device, not a reply to one.
                String transactionId = configController.webAccess.createTransactionId();
                response.put("tid", transactionId);
                response.put("pushId", pushId);
                String message = action + response.toString();
                // The flag is cleared before sending; RefreshTokenRequestCallback sets it back to
                // true if the request reports an error.
                Preferences.setWebAccessTokenRefreshNeeded(configController.webAccess.getContext(), false);
                configController.webAccess.sendSessionData(transactionId, message, new RefreshTokenRequestCallback(this));
            } catch (JSONException e) {
                configController.webAccess.debug("Web.ConfigController",
                        "Unable to create event for command: " + "keepMeLoggedIn"
                                + "; code: " + e.getMessage());
            }
        }
    }
}
