/*
 * Chooses the token source from the OEM configuration and exposes the sent flag and app version
 * stored by TokenPreferences. getToken returns null when GCM provisioning is disabled; otherwise
 * it asks the FCM provider if FCM is enabled and the GCM provider if not.
 */
package com.meldalio.rcslib.core.service.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brasavik.rcs.utils.OemConfiguration;

import java.io.IOException;

public final class PushToken {

    /**
     * Static instances, so the GCM provider's cached token lasts as long as the process.
     */
    private static TokenProvider gcmProvider = new GcmTokenProvider();
    private static TokenProvider fcmProvider = new FcmTokenProvider();

    interface TokenProvider {
        String getToken(@NonNull Context context);
    }

    public static String getToken(@NonNull Context context) throws IOException {
        String token = null;
        OemConfiguration oemConfig = new OemConfiguration(context);
        if (oemConfig.isGcmProvisioningSupportEnabled()) {
            TokenProvider provider = oemConfig.isFcmEnabled() ? fcmProvider : gcmProvider;
            token = provider.getToken(context);
        }
        return token;
    }

    static void saveAppVersion(Context ctx, int appVersion) {
        TokenPreferences.saveAppVersion(ctx, appVersion);
    }

    static void saveTokenSent(Context ctx, boolean isSent) {
        TokenPreferences.saveTokenSent(ctx, isSent);
    }

    static boolean isTokenSent(Context ctx) {
        return ctx.getSharedPreferences(TokenPreferences.PREFS_KEY, Context.MODE_PRIVATE).getBoolean(TokenPreferences.IS_TOKEN_SENT_TO_SERVER, false);
    }

    static int getAppVersion(Context ctx) {
        // Integer.MIN_VALUE marks a missing version, which PushRegistrationService treats as a
        // version change.
        return ctx.getSharedPreferences(TokenPreferences.PREFS_KEY, Context.MODE_PRIVATE).getInt(TokenPreferences.APP_VERSION, Integer.MIN_VALUE);
    }
}
