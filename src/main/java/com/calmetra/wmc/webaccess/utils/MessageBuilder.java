package com.calmetra.wmc.webaccess.utils;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.WebAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text messages of the web access protocol: one channel letter ("s" session, "d" data), a
 * three-letter type ("req", "res", "evt"), the command name, then the JSON payload if any.
 * For example "dresgetConfig{...}", "devtgroupMuted:{...}" or "sevtlogout".
 */
public final class MessageBuilder {

	private static final int HEADER_LENGTH = 4;

	private MessageBuilder() {
	}

	/**
	 * @return the message head; the caller appends the JSON payload
	 */
	public static String build(String channel, String type, String command) {
		return channel + type + command;
	}

	public static String buildPrefix(String channel, String type, String command) {
		return build(channel, type, command);
	}

	public static String buildHeader(String channel, String type, String command) {
		return build(channel, type, command);
	}

	public static String buildResponseHeader(String channel, String type, String command) {
		return build(channel, type, command);
	}

	/**
	 * @return the command between the four head letters and the payload, or null when there is none
	 */
	public static String getCommand(String message) {
		if (message == null || message.length() <= HEADER_LENGTH) {
			return null;
		}
		// The payload follows the command directly or after a colon ("devtgroupMuted:{...}").
		int end = HEADER_LENGTH;
		while (end < message.length() && message.charAt(end) != '{' && message.charAt(end) != ':') {
			end++;
		}
		String command = message.substring(HEADER_LENGTH, end);
		return TextUtils.isEmpty(command) ? null : command;
	}

	/**
	 * @return the JSON payload, or null when the message has none or it does not parse
	 */
	public static JSONObject parsePayload(String message, WebAccess webAccess) {
		int payloadStart = message == null ? -1 : message.indexOf('{');
		if (payloadStart < 0) {
			return null;
		}
		try {
			return new JSONObject(message.substring(payloadStart));
		} catch (JSONException e) {
			webAccess.debug("Web.MessageBuilder", "Unable to parse payload; code: " + e.getMessage());
			return null;
		}
	}
}
