package com.calmetra.wmc.webaccess.interfaces;

/**
 * Log sink the application hands to the library.
 */
public interface IWebAccessLogger {

	void debug(String tag, String message);
}
