/*
 * Writes push token state to the private GSM_PREFS preference file: whether the token reached the
 * server and the app version saved with it. Each save opens its own editor and commits
 * synchronously, and PushToken reads the same keys directly.
 */
package com.meldalio.rcslib.core.service.push;

import android.content.Context;
import android.content.SharedPreferences;

public final class TokenPreferences {

    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit();
    }

    public static void saveAppVersion(Context ctx, int appVersion) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
    }

    public static void saveTokenSent(Context ctx, boolean isSent) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putBoolean(IS_TOKEN_SENT_TO_SERVER, isSent);
        editor.commit();
    }

    public static final String PREFS_KEY = "GSM_PREFS";
    public static final String APP_VERSION = "appVersion";
    public static final String IS_TOKEN_SENT_TO_SERVER = "is_token_sent_to_server";
}
