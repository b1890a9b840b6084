package com.calmetra.wmc.webaccess.utils;

/**
 * Address of the web access server the websocket connects to. WebAccess sets it from the server
 * its creator hands in (a setting); there is no built-in address.
 */
public final class ServerConfig {

	public static String url;

	private ServerConfig() {
	}
}
