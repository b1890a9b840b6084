package com.calmetra.wmc.webaccess.utils;

import android.util.Base64;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the user parameter ("u") of the websocket URL: the Base64 form of the user's value,
 * escaped for a query string.
 */
public final class UserParamEncoder {

	private UserParamEncoder() {
	}

	public static String encode(String user, IWebAccessLogger logger) {
		if (user == null) {
			return "";
		}
		try {
			return URLEncoder.encode(Base64.encodeToString(user.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.debug("Web.UserParamEncoder", "Unable to encode user: " + e.getMessage());
			return "";
		}
	}
}
