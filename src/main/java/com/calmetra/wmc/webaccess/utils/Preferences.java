/*
 * Reads and writes four values in the private "web_access" preferences file. Each call opens that
 * file again from the context it is given, so any context of the application reaches the same
 * values.
 */
package com.calmetra.wmc.webaccess.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Web access state kept across runs: the session token, the keep-me-logged-in (auth) token,
 * whether the stored token is valid, and whether the push token must be sent to the server again.
 */
public final class Preferences {

	/**
	 * These are the file name and the four keys; renaming any of them makes values saved earlier
	 * read back as their defaults.
	 */
	private static final String FILE = "web_access";
	private static final String TOKEN = "token";
	private static final String AUTH_TOKEN = "auth_token";
	private static final String TOKEN_VALID = "token_valid";
	private static final String TOKEN_REFRESH_NEEDED = "token_refresh_needed";

	private Preferences() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getWebAccessToken(Context context) {
		// A token that was never stored reads as "", so a caller cannot tell an unset token from
		// one stored empty.
		return preferences(context).getString(TOKEN, "");
	}

	public static void setWebAccessToken(Context context, String token) {
		// apply changes the value in memory at once and writes it to disk in the background, so a
		// read right after the call already sees the new token.
		preferences(context).edit().putString(TOKEN, token).apply();
	}

	public static String getWebAccessAuthToken(Context context) {
		return preferences(context).getString(AUTH_TOKEN, "");
	}

	public static void setWebAccessAuthToken(Context context, String token) {
		preferences(context).edit().putString(AUTH_TOKEN, token).apply();
	}

	public static boolean isWebAccessTokenValid(Context context) {
		// The flag reads false until it is first set.
		return preferences(context).getBoolean(TOKEN_VALID, false);
	}

	public static void setWebAccessTokenValid(Context context, boolean valid) {
		preferences(context).edit().putBoolean(TOKEN_VALID, valid).apply();
	}

	public static boolean isWebAccessTokenRefreshNeeded(Context context) {
		return preferences(context).getBoolean(TOKEN_REFRESH_NEEDED, false);
	}

	public static void setWebAccessTokenRefreshNeeded(Context context, boolean needed) {
		preferences(context).edit().putBoolean(TOKEN_REFRESH_NEEDED, needed).apply();
	}
}
